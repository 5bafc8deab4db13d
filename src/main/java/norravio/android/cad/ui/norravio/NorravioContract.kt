/*
 * Defines how the file-browser screen and its presenter talk. The presenter loads sandboxes and
 * folder contents, downloads files and stores login results. It reports back only through the
 * view's show, hide and handle-error calls.
 */
package norravio.android.cad.ui.norravio

import android.content.Intent

import io.reactivex.disposables.Disposable

import java.io.File

import norravio.android.cad.data.bean.NorravioFile
import norravio.android.cad.base.BasePresenter
import norravio.android.cad.base.BaseView

interface NorravioContract {
    interface View : BaseView<Presenter> {

        fun showFiles(norravioFiles: List<NorravioFile>)
        fun showLogin()
        fun showRefreshing()
        fun hideRefreshing()
        fun showNoFile()
        fun showDownloadProgress(percent: Int)
        fun hideDownloadProgress()

        fun viewCadFile(file: File)

        fun handleLoadFilesError(throwable: Throwable)
        fun handleDownloadError(throwable: Throwable)
    }

    interface Presenter : BasePresenter {
        fun loadMainDirectories()
        fun loadFiles(norravioFile: NorravioFile)
        fun updateApi()
        /**
         * Returns the download's Disposable so the caller can cancel that one checkout.
         */
        fun checkoutFile(norravioFile: NorravioFile): Disposable
        fun saveUserInfo(data: Intent?)
        fun showLogin()
    }
}
