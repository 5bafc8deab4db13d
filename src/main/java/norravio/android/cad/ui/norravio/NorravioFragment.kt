/*
 * Shows a browsable remote file tree: a row of tabs acts as a breadcrumb trail, and a
 * swipe-refresh list shows the entries of the current folder. The directories list and the tabs
 * are kept in step, so tab i always shows directories[i], with the root at index 0. Taps on tabs
 * or list items go through showDirectory, which trims or extends the trail and asks the presenter
 * to load that folder. Tapping a file starts a download through the presenter, and its Disposable
 * is kept so the progress dialog can cancel it. Login results arrive both through onActivityResult
 * and through EventBus.
 */
package norravio.android.cad.ui.norravio

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.CADViewerUtils
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

import io.reactivex.disposables.Disposable

import java.io.File

import kotlinx.android.synthetic.main.fragment_norravio.*

import norravio.android.cad.App
import norravio.android.cad.Injection
import norravio.android.cad.R
import norravio.android.cad.base.BaseFragment
import norravio.android.cad.data.RecentFilesRepository
import norravio.android.cad.data.bean.FileEntity
import norravio.android.cad.data.bean.NorravioFile
import norravio.android.cad.data.event.BackPressedEvent
import norravio.android.cad.data.event.LoginEvent
import norravio.android.cad.utils.UiUtils
import norravio.android.cad.utils.with
import norravio.android.cad.widget.RecycleViewDivider
import norravio.android.sdk.ApiManager
import norravio.android.sdk.module.Sandbox
import norravio.android.sdk.ui.welcome.WelcomeActivity
import norravio.android.sdk.util.ExceptionUtils
import norravio.android.sdk.util.SPManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

const val REQUEST_LOGIN = 0

class NorravioFragment : BaseFragment<NorravioContract.Presenter>(),
  NorravioContract.View {

  /**
   * Set when the login screen is launched and cleared when the login button is tapped.
   */
  private var hasShownLogin: Boolean = false
  /**
   * The breadcrumb trail, parallel to the tabs. It is saved and restored with the instance state.
   */
  private var directories = arrayListOf<NorravioFile>()
  private val adapter by lazy { NorravioFilesAdapter() }
  /**
   * Starts as the root entry with path "/" and a default Sandbox. This root becomes directories[0]
   * on a fresh start.
   */
  private var currentFile =
    NorravioFile(
      App.context.getString(R.string.norravio_root_directory),
      "/",
      0L,
      true,
      false,
      true,
      Sandbox()
    )
  /**
   * Kept so that cancelling the progress dialog can stop the download in progress.
   */
  private var downloadDisposable: Disposable? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View? {
    EventBus.getDefault().register(this)
    // The instance is not kept here, yet mPresenter is used later, so creating it must be what
    // links it to this view.
    NorravioFilesPresenter(
      this,
      Injection.provideNorravioFilesRepository(),
      Injection.provideUserInfoRepository()
    )
    return inflater.inflate(R.layout.fragment_norravio, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab?) {
        filesRecyclerView.smoothScrollToPosition(0)
      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {

      }

      override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null) return
        // addTabToTablayout selects each tab it adds, and showDirectory sets currentFile first, so
        // this check stops that selection from re-entering.
        if (currentFile == tab.tag as NorravioFile) return
        showDirectory(tab.tag as NorravioFile)
      }

    })
    swipeRefresh.setOnRefreshListener {
      mPresenter.loadFiles(currentFile)
    }
    with(RecycleViewDivider(context, LinearLayoutManager.VERTICAL)) {
      setDrawable(
        ContextCompat.getDrawable(
          context!!,
          R.drawable.divider_file_list
        )!!
      )
      setMargins(20, 0, 20, 0)
      filesRecyclerView.addItemDecoration(this)
    }
    filesRecyclerView.setHasFixedSize(true)
    filesRecyclerView.adapter = adapter
    adapter.bindToRecyclerView(filesRecyclerView)
    adapter.setEmptyView(R.layout.empty, filesRecyclerView)
    adapter.setOnItemClickListener { adapter, _, position ->
      showDirectory((adapter as NorravioFilesAdapter).data[position])
    }
    // A fresh start seeds the root tab. A restore rebuilds the tabs from the saved trail and
    // reloads the saved folder.
    when (savedInstanceState) {
      null -> {
        addTab(currentFile)
        mPresenter.loadMainDirectories()
      }
      else -> {
        currentFile = savedInstanceState.getParcelable(KEY_CURRENT_FILE)!!
        directories = savedInstanceState.getParcelableArrayList(KEY_CURRENT_DIRECTORIES)!!
        directories.forEach(::addTabToTablayout)
        mPresenter.loadFiles(currentFile)
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putParcelable(KEY_CURRENT_FILE, currentFile)
    outState.putParcelableArrayList(KEY_CURRENT_DIRECTORIES, directories)
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    // When this page becomes visible, the toolbar gets scroll flags, combined with the project's
    // with helper, and the app bar is laid out again.
    with(activity?.findViewById<Toolbar>(R.id.toolbar)?.layoutParams as AppBarLayout.LayoutParams?) {
      if (this != null && isVisibleToUser) {
        scrollFlags =
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL with
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS with
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
        activity?.findViewById<AppBarLayout>(R.id.appBar)?.requestLayout()
      }
    }
    // Every time the page is shown, the presenter decides about login and the current folder is
    // reloaded.
    if (isVisibleToUser) {
      mPresenter.showLogin()
      mPresenter.loadFiles(currentFile)
    }
  }

  override fun showLogin() {
    // No login screen is opened while SPManager.isShowSplashPrivacy() returns true.
    if (SPManager.isShowSplashPrivacy()) return
    if (context != null) {
      startActivityForResult(
        WelcomeActivity.makeIntent(context!!, "https://login.example"),
        REQUEST_LOGIN
      )
      hasShownLogin = true
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      REQUEST_LOGIN -> when (resultCode) {
        Activity.RESULT_OK -> {
          setLoginLayoutVisible(false)
          mPresenter.saveUserInfo(data)
          mPresenter.loadFiles(currentFile)
          // This fragment also subscribes to LoginEvent, so the post also runs onLoginResult,
          // which calls updateApi.
          EventBus.getDefault().post(
            LoginEvent(
              resultCode
            )
          )
        }
        else -> {
          setLoginLayoutVisible(true)
        }
      }
    }
  }

  private fun setLoginLayoutVisible(show: Boolean) {
    when {
      show -> {
        // The list is cleared, the trail collapses to the root and currentFile resets to it, so a
        // later login reloads from the top. This needs directories to be non-empty.
        adapter.setNewData(null)
        login.visibility = View.VISIBLE
        login.setOnClickListener {
          Tracker.onClick(it)
          hasShownLogin = false
          showLogin()
        }
        removeTabsFrom(0)
        currentFile = directories[0]
      }
      else -> login.visibility = View.GONE
    }
  }

  override fun showFiles(norravioFiles: List<NorravioFile>) {
    adapter.replaceData(norravioFiles)
  }

  override fun viewCadFile(file: File) {
    CADViewerUtils.openCADFile(
      activity, file.absolutePath,
      file.name
    )
    RecentFilesRepository.getInstance().saveRecentlyOpenedFile(FileEntity(file))
  }

  override fun showNoFile() {
    adapter.setNewData(null)
  }

  override fun showRefreshing() {
    swipeRefresh.isRefreshing = true
  }

  override fun hideRefreshing() {
    swipeRefresh.isRefreshing = false
  }

  override fun hideDownloadProgress() {
    UiUtils.hideProgressDialog()
  }

  override fun showDownloadProgress(percent: Int) {
    UiUtils.showProgressDialog(activity, percent,
      object : ProgressDismissListener {
        override fun onCancel(dialog: DialogInterface?) {
          downloadDisposable?.run {
            dispose()
            // The cancel toast only appears if a download was started, because run is skipped when
            // downloadDisposable is null.
            hideDownloadProgress() // an update queued before the cancel may have shown it again
            UiUtils.showToast(R.string.download_canceled)
          }
        }
      })
  }

  override fun handleDownloadError(throwable: Throwable) {
    ExceptionUtils.handleException(throwable, R.string.download_files_failed)
  }

  override fun handleLoadFilesError(throwable: Throwable) {
    ExceptionUtils.handleException(throwable, R.string.load_files_failed)
  }

  /**
   * Files go to download. For folders, a folder already on the trail cuts everything after it, for
   * example picking A from [root, A, B] leaves [root, A], and a new folder is added as the last
   * tab.
   */
  private fun showDirectory(norravioFile: NorravioFile) {
    when (norravioFile.isFile) {
      true -> clickFile(norravioFile)
      else -> {
        currentFile = norravioFile
        when (directories.contains(norravioFile)) {
          true -> {
            directories.indexOf(norravioFile).let {
              // The tab that is now last loses its arrow.
              setArrowToTabAt(it, false)
              removeTabsFrom(it)
            }
          }
          else -> addTab(norravioFile)
        }
        // Root level: collapse the tabs back to the first one
        if (currentFile.sandbox.sandboxId == 0L) {
          setArrowToTabAt(0, false)
          removeTabsFrom(0)
        }
        mPresenter.loadFiles(norravioFile)
      }
    }
  }

  /**
   * Removes every tab and trail entry after position. Each pass removes whatever now sits at
   * position + 1. For example, [root, A, B, C] with position 1 removes B and then C, and the third
   * pass finds no tab and does nothing.
   */
  private fun removeTabsFrom(position: Int) {
    repeat(directories.size - position) {
      val tabAt = tabLayout.getTabAt(position + 1)
      if (tabAt != null) {
        tabLayout.removeTab(tabAt)
        if (position + 1 <= directories.size) directories.removeAt(position + 1)
      }
    }
  }

  private fun clickFile(norravioFile: NorravioFile) {
    // The presenter returns the download subscription, and it is kept for cancelling.
    downloadDisposable = mPresenter.checkoutFile(norravioFile)
  }

  private fun addTab(file: NorravioFile) {
    if (file.isFile) return
    directories.add(file)
    addTabToTablayout(file)
  }

  /**
   * The current last tab gets an arrow before the new tab is added and selected. With no tabs yet,
   * getTabAt(-1) returns null and nothing changes.
   */
  private fun addTabToTablayout(file: NorravioFile) {
    setArrowToTabAt(tabLayout.tabCount - 1, true)
    tabLayout.addTab(
      tabLayout.newTab().setCustomView(R.layout.tab_without_arrow).setText(file.name).setTag(
        file
      ), true
    )
  }

  private fun setArrowToTabAt(position: Int, hasArrow: Boolean) {
    tabLayout.getTabAt(position)?.run {
      // The old custom view is cleared before the arrow or no-arrow layout is set.
      this.customView = null
      this.setCustomView(if (hasArrow) R.layout.tab_with_arrow else R.layout.tab_without_arrow)
    }
  }

  private fun showLastDirectory() {
    // Moves back to the entry just before currentFile on the trail.
    val index = directories.indexOf(currentFile)
    val lastDirectory = directories[index - 1]
    showDirectory(lastDirectory)
  }

  override fun onRequestPermissionsResult(requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // This matches the register call in onCreateView, so events stop once the view is gone.
    EventBus.getDefault().unregister(this)
  }

  @Subscribe(
    threadMode = ThreadMode.MAIN
  )
  fun onLoginResult(e: LoginEvent) {
    when (e.loginResult) {
      Activity.RESULT_OK -> {
        setLoginLayoutVisible(false)
        // After a good login the APIs are updated. Otherwise the login button is shown and
        // ApiManager.forceReleaseApis() is called.
        mPresenter.updateApi()
      }
      else -> {
        setLoginLayoutVisible(true)
        ApiManager.forceReleaseApis()
      }
    }
  }

  @Subscribe(
    threadMode = ThreadMode.MAIN
  )
  fun onBackPressed(e: BackPressedEvent) {
    // The back event is posted to every subscriber, so only the fragment whose class name matches
    // handles it.
    if (e.currentFragmentName != this.javaClass.simpleName) return
    // With more than the root on the trail, back goes to the parent folder. Otherwise it closes
    // the activity.
    val canShowLastDirectory = directories.size > 1
    when (canShowLastDirectory) {
      true -> showLastDirectory()
      else -> activity?.finish()
    }
  }

  companion object {
    const val KEY_CURRENT_FILE = "current_file"
    const val KEY_CURRENT_DIRECTORIES = "current_directories"
  }
}
