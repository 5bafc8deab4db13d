/*
 * Pairs the file-list presenter, which loads files using a Context, with the view callbacks it
 * drives: progress on, then files, the empty state or an error, then progress off.
 */
package norravio.android.cad.ui.files

import android.content.Context

import norravio.android.cad.data.bean.FileEntity
import norravio.android.cad.base.BasePresenter
import norravio.android.cad.base.BaseView

interface FilesContract {
    interface Presenter : BasePresenter {
        fun loadFiles(context: Context)
    }

    interface View : BaseView<Presenter> {
        fun showFiles(fileEntities: List<FileEntity>)
        fun showNoFile()
        fun showProgress()
        fun showLoadFilesError(errorMsg: String?)
        fun hideProgress()
    }
}
