package norravio.android.cad.ui.norravio

import android.content.Intent

import io.reactivex.disposables.Disposable

import java.io.File

import norravio.android.cad.data.bean.MyNorravioFile
import norravio.android.sdk.ui.base.BasePresenter
import norravio.android.sdk.ui.base.BaseView

/**
 * Pairs the file-browser view with its presenter. The presenter registers itself on the view when
 * it is constructed.
 */
interface NorravioContract {
    interface View : BaseView<Presenter> {

        fun showFiles(norravioFiles: List<MyNorravioFile>)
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
        fun loadFiles(norravioFile: MyNorravioFile)
        fun updateApi()
        /**
         * Returns the download subscription so that one checkout can be cancelled without clearing
         * the presenter's other work.
         */
        fun checkoutFile(norravioFile: MyNorravioFile): Disposable
        fun saveUserInfo(data: Intent?)
        fun showLogin()
    }
}
