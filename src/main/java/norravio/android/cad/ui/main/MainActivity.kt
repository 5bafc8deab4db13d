/*
 * The main screen keeps a four-tab ViewPager in step with a bottom navigation bar and holds
 * startup until the user accepts the privacy dialog. While consent is pending, a mask covers the
 * UI and reopens the dialog when tapped. Accepting the dialog, or launching with consent already
 * given, starts QuickLoginTask. That task copies a stored system account into UserInfoRepository
 * off the main thread, then calls agree(). agree() runs App.lazyInit() when flagged and opens any
 * file in the launch intent once storage permission is held.
 */
package norravio.android.cad.ui.main

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quatevik.cadviewer.DwgViewer
import java.lang.ref.WeakReference
import norravio.android.cad.App
import norravio.android.cad.R
import norravio.android.cad.base.BaseActivity
import norravio.android.cad.data.UserInfoRepository
import norravio.android.cad.data.event.BackPressedEvent
import norravio.android.cad.data.event.LoginEvent
import norravio.android.cad.ui.files.FilesFragment
import norravio.android.cad.ui.files.RC_STORAGE
import norravio.android.cad.ui.norravio.NorravioFragment
import norravio.android.cad.ui.recentlyfile.RecentFilesFragment
import norravio.android.sdk.account.NorravioAccountUtils
import norravio.android.sdk.ui.splash.PrivacyDialog
import norravio.android.sdk.util.SPManager
import norravio.android.sdk.util.StringUtils
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        private const val FRAGMENT_TAG_PRIVACY_DIALOG = "fragment_tag_privacy_dialog"
        private const val FLAG_LAZY_INIT_SDK = "flag_lazy_init_sdk"
        private const val FLAG_RETRY_PARSE_INTENT = "flag_retry_parse_intent"
    }

    /**
     * Keeps the bottom bar and toolbar title in step when the user swipes. The position indexes
     * the menu items directly, so the menu order must match the fragments array. Any position
     * above 3 falls back to the app name.
     */
    private val onPageChangeListener: ViewPager.SimpleOnPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            val navigationView: BottomNavigationView = findViewById(R.id.navigation)
            val menuItem = navigationView.menu.getItem(position)
            menuItem.isChecked = true
            val titleId = when (position) {
                0 -> R.string.app_name
                1 -> R.string.title_norravio
                2 -> R.string.title_local
                3 -> R.string.title_settings
                else -> R.string.app_name
            }
            findViewById<TextView>(R.id.toolbarTitle).setText(titleId)
        }
    }

    /**
     * A tab tap switches the page even while consent is pending; it only re-shows the dialog.
     * item.order is used as the page index, so menu order values must run 0 to 3 in the same order
     * as the fragments array. The method returns true only for the four known ids, which lets the
     * bar highlight just those.
     */
    private val listener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            askPrivacy()
            findViewById<ViewPager>(R.id.viewPager).currentItem = item.order
            return when (item.itemId) {
                R.id.navigation_recent, R.id.navigation_norravio, R.id.navigation_local_files, R.id.navigation_settings -> true
                else -> false
            }
        }
    }

    /**
     * These four instances are created once and are what the adapter hands out. Their order
     * defines each page index, tab, title and the name sent in back-press events.
     */
    private val fragments = arrayOf<Fragment>(RecentFilesFragment(), NorravioFragment(), FilesFragment(), SettingFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val navigationView: BottomNavigationView = findViewById(R.id.navigation)
        navigationView.setOnNavigationItemSelectedListener(listener)

        bindView()

        // When consent is pending, login and file opening are deferred until the dialog's agree
        // handler runs.
        if (SPManager.isShowSplashPrivacy()) {
            showPrivacyDialog()
            val privacyMask: FrameLayout = findViewById(R.id.privacy_mask)
            privacyMask.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.privacy_mask).setOnClickListener { v ->
                Tracker.onClick(v)
                showPrivacyDialog()
            }
        } else {
            QuickLoginTask(this).execute()
        }
    }

    /**
     * If both permissions are held, the block runs at once with true. Otherwise the request is
     * started and the block runs at once with false; the user's answer arrives later through
     * onPermissionsGranted.
     */
    private fun requirePermission(block: ((Boolean) -> Unit)) {
        val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            block.invoke(true)
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.storage_rationale), RC_STORAGE, *perms)
            block.invoke(false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // A retry happens only if an earlier parseIntent was deferred. The flag is removed first
        // so that a later grant does not open the file again.
        if (intent.getBooleanExtra(FLAG_RETRY_PARSE_INTENT, false)) {
            intent.removeExtra(FLAG_RETRY_PARSE_INTENT)
            parseIntent()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

    }

    /**
     * Returns true whenever the intent carries data, whether the file opened now or was deferred
     * until permission is granted. Nulling intent.data after opening stops later agree() calls
     * from reopening the same file.
     */
    private fun parseIntent(): Boolean {
        if (intent != null && intent.data != null) {
            requirePermission { b ->
                if (b) {
                    val dwgViewer = DwgViewer()
                    dwgViewer.InitCADViewer(this)
                    dwgViewer.OpenDwgFromIntent(this@MainActivity)
                    intent.data = null
                } else {
                    // parsed again once the storage permission is granted
                    intent.putExtra(FLAG_RETRY_PARSE_INTENT, true)
                }
            }
            return true
        }
        return false
    }

    fun showPrivacyDialog() {
        // A dialog found by tag, for example after the activity is recreated, is reused and only
        // gets a fresh agree handler. This avoids stacking a second dialog on top of it.
        var dialog = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_PRIVACY_DIALOG) as PrivacyDialog?
        if (dialog == null) {
            dialog = PrivacyDialog.newInstance(getString(R.string.app_name))
            dialog.setOnAgreeClick { v: View? ->
                Tracker.onClick(v)
                // This flag makes agree() call App.lazyInit() only when consent was given in this
                // run, not on a launch where consent was already stored.
                intent.putExtra(FLAG_LAZY_INIT_SDK, true)
                QuickLoginTask(this).execute()
                val privacyMask: FrameLayout = findViewById(R.id.privacy_mask)
                privacyMask.visibility = View.GONE
            }.show(supportFragmentManager, FRAGMENT_TAG_PRIVACY_DIALOG)
        } else {
            dialog.setOnAgreeClick { v: View? ->
                Tracker.onClick(v)
                intent.putExtra(FLAG_LAZY_INIT_SDK, true)
                QuickLoginTask(this).execute()
                findViewById<FrameLayout>(R.id.privacy_mask).visibility = View.GONE
            }
        }
    }

    private fun askPrivacy(): Boolean {
        val show = SPManager.isShowSplashPrivacy()
        if (show) {
            showPrivacyDialog()
        }
        return show
    }

    private fun agree() {
        // Example: after the user agrees, the flag is true, so lazyInit runs once and the flag is
        // cleared. On a normal launch the flag is absent and only parseIntent runs.
        if (intent != null && intent.getBooleanExtra(FLAG_LAZY_INIT_SDK, false)) {
            intent.removeExtra(FLAG_LAZY_INIT_SDK)
            App.lazyInit()
        }
        parseIntent()
    }

    private fun bindView() {
        findViewById<ViewPager>(R.id.viewPager).adapter = MainFragmentsAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(onPageChangeListener)
        // With four pages, a limit of 3 keeps every fragment alive beside the current one.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
    }

    override fun onBackPressed() {
        // super is never called, so leaving or finishing the activity is up to the EventBus
        // subscribers. For example, on page 2 the event carries "FilesFragment".
        val simpleName = fragments[findViewById<ViewPager>(R.id.viewPager).currentItem].javaClass.simpleName
        val bus = EventBus.getDefault()
        bus.post(BackPressedEvent(simpleName))
    }

    /**
     * Serves the shared fragment instances by position; the count stays at 4 because the array is
     * fixed.
     */
    class MainFragmentsAdapter(fm: FragmentManager, private val fragments: Array<Fragment>) : FragmentPagerAdapter(fm) {
        override fun getItem(i: Int): Fragment {
            return fragments[i]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    /**
     * The weak reference lets the activity be collected while the task runs. quickLogin stops
     * early when the repository needs no login, when the activity is gone, or when the name or
     * token is empty.
     */
    private class QuickLoginTask(activity: MainActivity) : AsyncTask<Void?, Void?, Void?>() {
        private val mReference: WeakReference<MainActivity>
        private val mUserInfoRepository: UserInfoRepository
        override fun doInBackground(vararg voids: Void?): Void? {
            quickLogin()
            return null
        }

        private fun quickLogin() {
            if (!mUserInfoRepository.needLogin()) {
                return
            }
            if (mReference.get() == null) {
                return
            }
            val accountInfo = NorravioAccountUtils.getNorravioAccountInfo(AccountManager.get(mReference.get()))
            if (StringUtils.isEmpty(accountInfo?.userName) || StringUtils.isEmpty(accountInfo?.authToken)) {
                return
            }
            mUserInfoRepository.saveUsernameAndToken(accountInfo?.userName, accountInfo?.authToken)
            mUserInfoRepository.saveBaseUrl(accountInfo?.serverPath)
            // Subscribers learn of the login only when account data was actually saved.
            EventBus.getDefault().post(LoginEvent(Activity.RESULT_OK))
        }

        override fun onPostExecute(aVoid: Void?) {
            val activity = mReference.get()
            // Runs on the main thread after every execution, including when no login happened, so
            // agree() always follows the task.
            activity?.agree()
        }

        init {
            mReference = WeakReference(activity)
            mUserInfoRepository = UserInfoRepository.getInstance()
        }
    }
}
