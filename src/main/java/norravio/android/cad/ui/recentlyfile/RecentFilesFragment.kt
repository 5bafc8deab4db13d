/*
 * Shows recently opened CAD files in a two-column grid. The presenter reports a list, an empty
 * page or an error through the contract methods. Tapping a card opens the file, or drops it from
 * the recent list if it is gone from disk. While started, the fragment listens for back-press
 * events on the EventBus. It also pins or releases the shared toolbar as its page becomes visible
 * or hidden.
 */
package norravio.android.cad.ui.recentlyfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.CADViewerUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
import kotlinx.android.synthetic.main.fragment_recent_files.*
import norravio.android.cad.R
import norravio.android.cad.base.BaseFragment
import norravio.android.cad.data.RecentFilesRepository
import norravio.android.cad.data.bean.FileEntity
import norravio.android.cad.data.event.BackPressedEvent
import norravio.android.cad.utils.UiUtils
import norravio.android.cad.utils.with
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 最近文件列表界面。
 */
class RecentFilesFragment : BaseFragment<RecentFilesContract.Presenter>(), RecentFilesContract.View {

  private val mAdapter by lazy { RecentFilesAdapter() }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
    return inflater.inflate(R.layout.fragment_recent_files, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The presenter's constructor hands itself to this fragment through setPresenter, before the
    // refresh listener below calls mPresenter.
    RecentFilesPresenter(this)
    swipeRefresh.setOnRefreshListener { mPresenter.loadFiles() }
    val mLayoutManager = GridLayoutManager(context, 2)
    recentRecyclerView.layoutManager = mLayoutManager
    recentRecyclerView.setHasFixedSize(true)
    recentRecyclerView.adapter = mAdapter
    mAdapter.bindToRecyclerView(recentRecyclerView)
    mAdapter.setOnItemClickListener { adapter, _, position ->
      openCADFile((adapter as RecentFilesAdapter).data[position])
    }
    // This layout appears when the adapter holds no data, which is what showEmptyPage produces.
    mAdapter.setEmptyView(R.layout.empty_recent, recentRecyclerView)
  }

  override fun onStart() {
    super.onStart()
    // The fragment is registered only between onStart and onStop, so back presses while it is
    // stopped are ignored.
    EventBus.getDefault().register(this)
  }

  override fun onStop() {
    super.onStop()
    EventBus.getDefault().unregister(this)
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    val mToolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
    // Returns early when there is no activity, toolbar or layout params.
    val layoutParams = mToolbar?.layoutParams as AppBarLayout.LayoutParams? ?: return
    if (isVisibleToUser) {
      // Zero flags keep the toolbar fixed while this page is shown. Other pages get scroll,
      // enter-always and enter-always-collapsed, combined with the with helper.
      layoutParams.scrollFlags = 0
    } else {
      layoutParams.scrollFlags =
        with(with(SCROLL_FLAG_SCROLL, SCROLL_FLAG_ENTER_ALWAYS),
          SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED)
      // A layout pass is requested so the app bar applies the new flags.
      activity?.findViewById<AppBarLayout>(R.id.appBar)?.requestLayout()
    }
  }

  override fun showFiles(fileEntities: List<FileEntity>) {
    mAdapter.replaceData(fileEntities)
  }

  override fun showEmptyPage() {
    // A null list empties the adapter, which shows the empty view.
    mAdapter.setNewData(null)
  }

  override fun showLoading(active: Boolean) {
    // Posting defers the change to the view's message queue, so it also works when called before
    // the view is laid out.
    swipeRefresh.post { swipeRefresh.isRefreshing = active }
  }

  override fun showLoadFilesError(msg: String?) {
    UiUtils.showErrorToast(R.string.load_files_failed, msg)
  }

  private fun openCADFile(fileEntity: FileEntity) {
    // A missing file is removed from the recent list and reported with a toast, and is not opened.
    if (!fileEntity.file.exists()) {
      RecentFilesRepository.getInstance().removeRecentlyOpenedFile(fileEntity)
      UiUtils.showToast(R.string.file_not_exist)
      return
    }
    // A file that opens is saved again, so it stays in the recent list.
    CADViewerUtils.openCADFile(activity, fileEntity.absolutePath, fileEntity.name)
    // 加入最近浏览列表
    RecentFilesRepository.getInstance().saveRecentlyOpenedFile(fileEntity)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onBackPressed(e: BackPressedEvent) {
    // Only the event naming this fragment's simple class name finishes the host activity.
    if (e.currentFragmentName != this::class.java.simpleName) return
    activity?.finish()
  }
}
