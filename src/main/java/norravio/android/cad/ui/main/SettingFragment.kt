/*
 * Shows the settings screen: the account panel with plan, storage or traffic usage and days left,
 * the policy and account-cancellation pages, customer service, a feedback email, the app-market
 * link and logout. The fragment registers with the default EventBus in onCreateView and
 * unregisters in onDestroyView, so LoginEvent and BackPressedEvent reach it only while its view
 * exists. onActivityCreated wires every click handler and then calls updateUserInfo. That method
 * shows the not-logged-in panel, fetches user info when none is cached, or renders the cached info
 * through updateUI. A login comes back through onActivityResult, which saves the credentials and
 * posts a LoginEvent; onLoginResult then runs updateUserInfo again.
 */
package norravio.android.cad.ui.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.bytedance.applog.tracker.Tracker
import com.google.android.material.appbar.AppBarLayout

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Locale

import norravio.android.cad.BuildConfig
import norravio.android.cad.Injection
import norravio.android.cad.R
import norravio.android.cad.data.UserInfoRepository
import norravio.android.cad.data.event.BackPressedEvent
import norravio.android.cad.data.event.LoginEvent
import norravio.android.cad.ui.norravio.REQUEST_LOGIN
import norravio.android.cad.utils.UiUtils
import norravio.android.cad.utils.schedulers.SchedulerProvider
import norravio.android.cad.widget.CustomProgressBar
import norravio.android.sdk.module.UserInfo
import norravio.android.sdk.ui.feedback.SobotMainActivity
import norravio.android.sdk.ui.web.H5Activity
import norravio.android.sdk.ui.welcome.WelcomeActivity
import norravio.android.sdk.util.IntentUtils
import norravio.android.sdk.util.StringUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingFragment : Fragment() {

    /**
     * Set only when updateUserInfo has to fetch user info; onDestroyView disposes it so the fetch
     * result does not reach updateUI after the view is gone.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Registering here and unregistering in onDestroyView ties event delivery to the view,
        // because onLoginResult calls requireView, which throws when there is no view.
        EventBus.getDefault()
            .register(this)
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.logout)
            .setOnClickListener {
                // Clears the repository before the event is posted, so the refresh that
                // onLoginResult triggers reads the emptied state.
                UserInfoRepository.getInstance()
                    .removeAll()
                // Not RESULT_OK, so onLoginResult only refreshes and does not re-show logout. When
                // posted from this main-thread click, that MAIN-mode subscriber runs synchronously
                // before the next line.
                EventBus.getDefault()
                    .post(LoginEvent(Activity.RESULT_CANCELED))
                // Set to GONE after the synchronous refresh, whichever branch updateUserInfo took.
                requireView().findViewById<TextView>(R.id.logout).visibility =
                    View.GONE
                Toast.makeText(activity?.applicationContext,
                    R.string.logout_success,
                    Toast.LENGTH_SHORT)
                    .show()
            }

        //登录
        requireView().findViewById<LinearLayout>(R.id.ll_settings_not_login)
            .setOnClickListener {
                // Login opens only when the repository says one is needed; otherwise the tap does
                // nothing.
                if (UserInfoRepository.getInstance().needLogin()) {
                    // The request code must match the check in onActivityResult.
                    startActivityForResult(WelcomeActivity.makeIntent(requireContext(), "https://app.example"),
                        REQUEST_LOGIN)
                }
            }

        //隐私政策
        requireView().findViewById<TextView>(R.id.privacyPolicy)
            .setOnClickListener {
                // The page title is the tapped row's own label, so it follows the localized
                // string.
                openURL("http://help.example/?p=3961",
                    requireView().findViewById<TextView>(R.id.privacyPolicy).text.toString())
            }

        //服务条款
        requireView().findViewById<TextView>(R.id.termsOfService)
            .setOnClickListener {
                openURL("http://help.example/?page_id=490",
                    requireView().findViewById<TextView>(R.id.termsOfService).text.toString())
            }
        //账号注销
        requireView().findViewById<TextView>(R.id.accountCancellation)
            .setOnClickListener {
                // Opens in the in-app web activity with the localized cancellation title.
                H5Activity.startActivity(requireActivity(),
                    "https://workspace.example/inbox/collect/91ad57ae84e942e2975caac84835c0f8/submitv2",
                    getString(R.string.setting_account_cancellation))
            }
        //客服
        requireView().findViewById<ImageView>(R.id.customerService)
            .setOnClickListener {
                SobotMainActivity.startFeedback(activity)
            }

        requireView().findViewById<TextView>(R.id.feedback)
            .setOnClickListener {
                sendFeedbackEmail()
            }

        // Shows the app name and BuildConfig.VERSION_NAME through the format string.
        requireView().findViewById<TextView>(R.id.tv_settings_current_version).text =
            getString(R.string.module_settings_current_version_format,
                getString(R.string.app_name),
                BuildConfig.VERSION_NAME)
        requireView().findViewById<TextView>(R.id.tv_settings_download_app)
            .setOnClickListener {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=norravio.android")
                    startActivity(intent)
                } catch (e: Exception) {
                    UiUtils.showToast(R.string.no_app_market)
                }
            }
        // Runs after all listeners are attached, so the account panel is filled in last.
        updateUserInfo()
    }

    /**
     * Uses the nullable context, so a call made after the fragment has detached does nothing
     * instead of throwing as requireContext would.
     */
    private fun openURL(url: String, title: String) {
        context?.let { context ->
            H5Activity.startActivity(context, url, title)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the login started with REQUEST_LOGIN that returned a result intent.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            // Reads the username, token and server URL from the result extras under the "extra.*"
            // keys, and calls updateApi only after both saves have run.
            Injection.provideUserInfoRepository()
                .saveUsernameAndToken(data.getStringExtra("extra.USERNAME"),
                    data.getStringExtra("extra.AUTH_TOKEN"))
            Injection.provideUserInfoRepository().saveBaseUrl(data.getStringExtra("extra.SERVER_URL"))
            //这里UserInfoRepository是数据仓库类，获取到该类的单例，保存了UserInfoRepository中的用户名和token
            Injection.provideNorravioFilesRepository()
                .updateApi()
            //这里更新了API
            EventBus.getDefault()
                .post(LoginEvent(resultCode))
            //处理登录成功结果
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault()
            .unregister(this)
        // Stops a pending fetch started by updateUserInfo so its result cannot reach views that no
        // longer exist.
        disposable?.dispose()
    }


    /**
     * Picks one of three states. If a login is needed, only the login prompt shows and logout is
     * hidden. Otherwise cached user info is rendered at once, or, when there is none, it is
     * fetched and rendered when it arrives.
     */
    private fun updateUserInfo() {
        val userInfo = UserInfoRepository.getInstance()
            .userInfo
        if (UserInfoRepository.getInstance()
                .needLogin()
        ) {
            requireView().findViewById<LinearLayout>(R.id.ll_settings_not_login).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_settings_login).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.logout).visibility =
                View.GONE
        } else if (userInfo == null) {
            // observeOn moves the result to the UI scheduler before updateUI touches any views.
            disposable = Injection.provideNorravioFilesRepository()
                .fetchUserInfo()
                .observeOn(SchedulerProvider.ui())
                .subscribe(Consumer { userInfo: UserInfo -> updateUI(userInfo) })
        } else {
            updateUI(userInfo)
        }
    }

    /**
     * Paid and team users get a storage quota and an account-expiry countdown; free users get a
     * traffic quota and the days until it resets. Both branches show the logged-in panel and the
     * logout button.
     */
    private fun updateUI(userInfo: UserInfo) {
        // pro / team
        if (userInfo.isIsPaidUser || userInfo.isIsInTeam) {
            requireView().findViewById<LinearLayout>(R.id.ll_settings_not_login).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_settings_login).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_settings_nickname).text = userInfo.nickName

            requireView().findViewById<TextView>(R.id.tv_settings_username).text =
                UserInfoRepository.getInstance()
                    .username

            // A team user gets the team badge even if also marked as paid; otherwise the pro badge
            // is shown.
            requireView().findViewById<TextView>(R.id.tv_settings_nickname)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0,
                    if (userInfo.isIsInTeam) R.drawable.icon_version_team else R.drawable.icon_version_pro,
                    0)

            requireView().findViewById<TextView>(R.id.tv_settings_used_size).text =
                getString(R.string.module_settings_used_size,
                    StringUtils.readableFileSize(userInfo.usedStorageSize),
                    StringUtils.readableFileSize(userInfo.totalStorageSize))
            // Skips the bar when the total is zero, to avoid dividing by zero; for example, 250
            // used of 1000 total sets progress to 0.25.
            if (userInfo.totalStorageSize != 0L) {
                requireView().findViewById<CustomProgressBar>(R.id.pb_used_size)
                    .setProgress(userInfo.usedStorageSize / userInfo.totalStorageSize.toDouble())
            }
            // Integer division of milliseconds by a day, plus one, rounds partial days up: 36
            // hours gives 1 + 1 = 2, 0 ms gives 1, and exactly 48 hours gives 3.
            requireView().findViewById<TextView>(R.id.tv_settings_expire_left_time).text =
                getString(R.string.module_settings_account_expire_left_time,
                    userInfo.accountExpireLeftTime / DateUtils.DAY_IN_MILLIS + 1)

            requireView().findViewById<TextView>(R.id.logout).visibility =
                View.VISIBLE
        } else {
            //free
            requireView().findViewById<LinearLayout>(R.id.ll_settings_not_login).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_settings_login).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_settings_nickname).text = userInfo.nickName

            // Made visible explicitly in the free branch only; the paid branch leaves the view's
            // visibility as it is.
            requireView().findViewById<TextView>(R.id.tv_settings_username).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_settings_username).text =
                UserInfoRepository.getInstance()
                    .username

            requireView().findViewById<TextView>(R.id.tv_settings_nickname)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0,
                    R.drawable.icon_version_free,
                    0)

            // The quota shown is the used amount out of used plus free, both passed through
            // readableFileSize.
            requireView().findViewById<TextView>(R.id.tv_settings_used_size).text =
                getString(R.string.module_settings_used_size,
                    StringUtils.readableFileSize(userInfo.usedUpRate),
                    StringUtils.readableFileSize(userInfo.usedUpRate + userInfo.freeUpRate))

            // Guards against a zero total; for example, 300 used plus 700 free gives progress 0.3.
            if (userInfo.usedUpRate + userInfo.freeUpRate != 0L) {
                requireView().findViewById<CustomProgressBar>(R.id.pb_used_size)
                    .setProgress(userInfo.usedUpRate / (userInfo.usedUpRate + userInfo.freeUpRate).toDouble())
            }
            // Uses the same day rounding as the expiry line: any remainder of a day counts as a
            // full day, plus one.
            requireView().findViewById<TextView>(R.id.tv_settings_expire_left_time).text =
                getString(R.string.module_settings_reset_traffic, userInfo.rateResetLeftMills / DateUtils.DAY_IN_MILLIS + 1)

            requireView().findViewById<TextView>(R.id.logout).visibility =
                View.VISIBLE
        }
    }

    /**
     * Builds a feedback email whose subject holds the app version. When the repository holds a
     * crash report, the body also gets a header line, then the report's time, phone model, system
     * version, app version, thread and stack trace, each on its own line.
     */
    private fun sendFeedbackEmail() {


        val subject = String.format(Locale.getDefault(),
            getString(R.string.feedback_email_title),
            BuildConfig.VERSION_NAME)
        val body = StringBuilder()
        body.append(getString(R.string.module_settings_feedback_email_text))
            .append("\n\n\n")
        val crashReport = UserInfoRepository.getInstance()
            .crashReport

        if (crashReport != null) {
            body.append(getString(R.string.module_settings_following_info_dont_modify))
                .append("\n")
            body.append(crashReport.time)
                .append("\n")
            body.append(crashReport.phoneModel)
                .append("\n")
            body.append(crashReport.systemVersion)
                .append("\n")
            body.append(crashReport.versionName)
                .append("\n")
            body.append(crashReport.thread)
                .append("\n")
            body.append(crashReport.stackTrace)
                .append("\n")
        }

        val intent = IntentUtils.makeSendMailIntent("feedback@support.example",
            subject,
            body.toString(),
            null)
        // A device with no email app throws ActivityNotFoundException; the catch shows a toast
        // instead of crashing.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            UiUtils.showToast(R.string.no_email_application)
        }
    }

    /**
     * When this page becomes visible, its scroll flags are set to zero, so the activity's toolbar
     * no longer scrolls off under AppBarLayout. Nothing is restored when the page is hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
        val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
        val layoutParams = toolbar?.layoutParams as AppBarLayout.LayoutParams?
        if (layoutParams != null && isVisibleToUser) {
            layoutParams.scrollFlags = 0
        }
    }

    /**
     * Called for logins from onActivityResult and for logouts from the logout button. Only
     * RESULT_OK brings the logout button back after the refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginResult(e: LoginEvent) {
        updateUserInfo()
        if (e.loginResult == Activity.RESULT_OK) {
            requireView().findViewById<TextView>(R.id.logout).visibility =
                View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackPressed(e: BackPressedEvent) {
        // The event names the current fragment by its simple class name; only a match with this
        // class finishes the host activity.
        if (e.currentFragmentName != javaClass.simpleName) {
            return
        }
        activity?.finish()
    }


    /**
     * This and the next two overrides pass lifecycle changes to Tracker before calling the
     * superclass.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
    }

}
