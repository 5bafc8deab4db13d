/*
 * Shows local CAD files in a swipe-to-refresh list and opens a tapped file in the CAD viewer,
 * recording it as recent. A load starts the first time the fragment becomes visible, or on pull to
 * refresh, and always passes a storage permission check first. Granting permission retries the
 * load, while a permanent denial offers the app settings screen. FilesPresenter is created in
 * onCreateView, hands itself back through setPresenter, and then calls this fragment's view
 * methods. While started, the fragment listens for back-press events and finishes the activity
 * when an event names it.
 */
package norravio.android.cad.ui.files

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.CADViewerUtils
import com.google.android.material.appbar.AppBarLayout

import kotlinx.android.synthetic.main.fragment_files.*

import norravio.android.cad.R
import norravio.android.cad.base.BaseFragment
import norravio.android.cad.data.RecentFilesRepository
import norravio.android.cad.data.bean.FileEntity
import norravio.android.cad.data.event.BackPressedEvent
import norravio.android.cad.utils.UiUtils
import norravio.android.cad.widget.RecycleViewDivider
import norravio.android.sdk.util.SPManager
import norravio.androidx.common.utils.HandlerUiUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Request code sent with the storage permission request; EasyPermissions passes it back to the
 * callbacks.
 */
const val RC_STORAGE = 0

class FilesFragment : BaseFragment<FilesContract.Presenter>(),
        FilesContract.View,
        EasyPermissions.PermissionCallbacks {

    /**
     * Set by the first visibility-triggered load so later visibility changes don't reload; pull to
     * refresh ignores it.
     */
    private var mLoaded = false
    private val adapter by lazy { FilesAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_files, container, false).apply {
        // The presenter isn't kept here; its init block hands itself to this view through
        // setPresenter.
        FilesPresenter(this@FilesFragment)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Refresh reruns the whole permission-checked load, not just the presenter call.
        localFilesSwipeRefresh.setOnRefreshListener { load() }
        val divider = RecycleViewDivider(context, LinearLayoutManager.VERTICAL).apply {
            // Both !! assume the fragment is attached and the drawable resolves; otherwise this
            // throws.
            setDrawable(ContextCompat.getDrawable(context!!, R.drawable.divider_file_list)!!)
            setMargins(20, 0, 20, 0)
        }
        filesRecyclerView.addItemDecoration(divider)
        filesRecyclerView.setHasFixedSize(true)
        filesRecyclerView.adapter = adapter
        adapter.bindToRecyclerView(filesRecyclerView)
        // Reads the adapter's current data by position, so it sees whatever replaceData or
        // setNewData last installed.
        adapter.setOnItemClickListener { bqa, _, pos -> openCADFile((bqa as FilesAdapter).data[pos]) }
        adapter.setEmptyView(R.layout.empty, filesRecyclerView)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // On every visible transition, clears the toolbar's scroll flags so the toolbar stays
        // fixed on this page.
        if (isVisibleToUser) {
            (activity?.findViewById<Toolbar>(R.id.toolbar)?.layoutParams as? AppBarLayout.LayoutParams)?.scrollFlags = 0
        }
        // Only the first visible moment triggers a load.
        if (isVisibleToUser && !mLoaded) {
            mLoaded = true
            load()
        }
    }

    private fun load() {
        val permissions = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // Both read and write must be held; having only one counts as missing and leads to a
        // request.
        if (EasyPermissions.hasPermissions(context!!, *permissions)) {
            mPresenter.loadFiles(context!!)
        } else if (!SPManager.isShowSplashPrivacy()) {
            // Ask for storage access only once the privacy notice is no longer pending
            localFilesSwipeRefresh.isRefreshing = false
            // The answer comes back through onRequestPermissionsResult tagged with RC_STORAGE.
            EasyPermissions.requestPermissions(this, getString(R.string.storage_rationale), RC_STORAGE, *permissions)
        }
    }

    override fun onStart() {
        super.onStart()
        // Back-press events are received only between onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the raw result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
        // Any grant calls load again, which asks again if one permission is still missing.
        load()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        // Only a permanent denial shows the settings dialog; an ordinary denial does nothing until
        // the next load.
        if (EasyPermissions.somePermissionPermanentlyDenied(context as Activity, perms)) {
            AppSettingsDialog.Builder(activity!!)
                    .setTitle(R.string.common_storage_title)
                    .setRationale(R.string.storage_rationale)
                    .setPositiveButton(R.string.common_ok)
                    .setNegativeButton(R.string.common_cancel)
                    .build().show()
        }
    }

    private fun openCADFile(fileEntity: FileEntity) {
        // Taps on directories are ignored; only files open and enter the recent-files list.
        if (fileEntity.isFile) {
            CADViewerUtils.openCADFile(activity, fileEntity.absolutePath, fileEntity.name)
            RecentFilesRepository.getInstance().saveRecentlyOpenedFile(fileEntity)
        }
    }

    override fun showFiles(fileEntities: List<FileEntity>) {
        adapter.replaceData(fileEntities)
    }

    override fun showNoFile() {
        // Null makes the adapter hold an empty list, which brings up the empty view set in
        // onActivityCreated.
        adapter.setNewData(null)
    }

    override fun showProgress() {
        // Set through a runnable posted against the refresh view rather than directly;
        // hideProgress does the same, so show and hide keep posting order.
        HandlerUiUtil.postSafeExist({ localFilesSwipeRefresh.isRefreshing = true }, localFilesSwipeRefresh)
    }

    override fun hideProgress() {
        HandlerUiUtil.postSafeExist({ localFilesSwipeRefresh.isRefreshing = false }, localFilesSwipeRefresh)
    }

    override fun showLoadFilesError(errorMsg: String?) {
        UiUtils.showErrorToast(R.string.load_files_failed, errorMsg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackPressed(e: BackPressedEvent) {
        // Matches on simple class name; when it matches, back closes the whole activity rather
        // than just this page.
        if (e.currentFragmentName != FilesFragment::class.java.simpleName) return
        activity?.finish()
    }

}
