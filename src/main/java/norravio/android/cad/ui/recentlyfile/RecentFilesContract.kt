/*
 * Pairs the recent-files view and presenter: the presenter loads files, and the view shows a list,
 * an empty page or an error and toggles its loading indicator.
 */
package norravio.android.cad.ui.recentlyfile

import norravio.android.cad.data.bean.FileEntity
import norravio.android.cad.base.BasePresenter
import norravio.android.cad.base.BaseView

interface RecentFilesContract {

  interface View : BaseView<Presenter> {
    fun showLoading(active: Boolean)
    fun showFiles(fileEntities: List<FileEntity>)
    fun showLoadFilesError(msg: String?)
    fun showEmptyPage()
  }

  interface Presenter : BasePresenter {
    fun loadFiles()
  }
}
