/*
 * Tests the settings page reached through MainActivity's Settings tab. It covers the logged-out
 * and logged-in rows and the account figures worked out per plan from UserInfo JSON. It also
 * covers logout, the rows that start web, customer-service and market activities (with a toast
 * when nothing can handle the intent), and the feedback mail. Each test clears UserInfoRepository;
 * logIn seeds it before start so the page renders that state, and refresh later saves new info and
 * posts a LoginEvent so the page re-renders. page and view find views inside the SettingFragment
 * among the activity's fragments.
 */
package norravio.android.cad.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import norravio.android.cad.R;
import norravio.android.cad.data.CrashReport;
import norravio.android.cad.data.UserInfoRepository;
import norravio.android.cad.data.event.LoginEvent;
import norravio.android.cad.ui.norravio.NorravioFragment;
import norravio.android.cad.widget.CustomProgressBar;
import norravio.android.sdk.module.UserInfo;
import norravio.android.sdk.ui.feedback.SobotMainActivity;
import norravio.android.sdk.ui.web.H5Activity;
import norravio.android.sdk.ui.welcome.WelcomeActivity;
import norravio.android.sdk.util.JsonWrapper;
import norravio.android.sdk.util.SPManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings page and the feedback e-mail with the crash report, from MainActivity's Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * 36 hours in milliseconds, which is 1.5 days, shown rounded up as 2.
     */
    private static final long HOURS_36 = 36L * 3600 * 1000;
    private UserInfoRepository repo;
    private MainActivity activity;

    @Before
    public void setUp() {
        repo = UserInfoRepository.getInstance();
        repo.removeAll();
    }

    private void start() {
        SPManager.INSTANCE.setShowSplashPrivacy(false);
        // setup creates the activity before the tab switch, so the page's first render uses
        // whatever logIn stored.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        ShadowLooper.idleMainLooper();
        // Drains the intents started during start-up, so started() later returns only what a click
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
    }

    private void logIn(String userInfoJson) {
        // The lower-case account name appears in the username row, while the nickname comes from
        // the JSON.
        repo.saveUsernameAndToken("ann", "tok");
        repo.saveBaseUrl("http://127.0.0.1:9/");
        repo.saveUserInfo(JsonWrapper.fromJson(userInfoJson, UserInfo.class));
    }

    private <T extends Fragment> View page(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        // No fragment of the type means the page never appeared; the error names the class.
        throw new AssertionError(type);
    }

    private View view(int id) {
        return page(SettingFragment.class).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // Idles so that work posted by the click handler runs before the checks.
        ShadowLooper.idleMainLooper();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loggedOutShowsLoginRowThatOpensSignIn() {
        start();
        assertEquals(View.VISIBLE, view(R.id.ll_settings_not_login).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_settings_login).getVisibility());
        assertEquals(View.GONE, view(R.id.logout).getVisibility());
        click(R.id.ll_settings_not_login);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // A non-negative request code shows the sign-in screen was started for a result.
        assertTrue(forResult.requestCode >= 0);
    }

    @Test
    public void accountFiguresFollowThePlan() {
        // team user: storage used of total, bar at that share, days left rounded up
        logIn("{\"nickName\":\"Ann\",\"isInTeam\":true,\"usedStorageSize\":1536,\"totalStorageSize\":6144,"
                + "\"accountExpireLeftTime\":" + HOURS_36 + "}");
        start();
        assertEquals(View.GONE, view(R.id.ll_settings_not_login).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_settings_login).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.logout).getVisibility());
        assertEquals("Ann", text(R.id.tv_settings_nickname));
        assertEquals("ann", text(R.id.tv_settings_username));
        assertPlanIcon(R.drawable.icon_version_team);
        // 1536 B shows as 1.5 KB and 6144 B as 6.0 KB, and the bar is 1536 / 6144 = 0.25.
        assertEquals("1.5 KB / 6.0 KB", text(R.id.tv_settings_used_size));
        assertEquals(0.25, bar(), 1e-9);
        // 36 h is 1.5 days, rounded up to 2.
        assertEquals("Account expires in 2 days", text(R.id.tv_settings_expire_left_time));

        // paid user with a zero total: pro icon, the bar keeps its value; no time left still shows 1 day
        refresh("{\"nickName\":\"Bo\",\"isPaidUser\":true,\"usedStorageSize\":5,\"totalStorageSize\":0}");
        assertPlanIcon(R.drawable.icon_version_pro);
        // Sizes under 1 KB are shown in whole bytes.
        assertEquals("5 B / 0 B", text(R.id.tv_settings_used_size));
        // A zero total leaves the bar at its previous 0.25 instead of dividing by zero.
        assertEquals(0.25, bar(), 1e-9);
        assertEquals("Account expires in 1 days", text(R.id.tv_settings_expire_left_time));

        // free user: traffic used of used + free, days to reset
        refresh("{\"nickName\":\"Cy\",\"usedUpRate\":200,\"freeUpRate\":800,\"rateResetLeftMills\":" + HOURS_36 + "}");
        assertEquals("Cy", text(R.id.tv_settings_nickname));
        assertPlanIcon(R.drawable.icon_version_free);
        // The total is used plus free, 200 + 800 = 1000, so the bar is 200 / 1000 = 0.2.
        assertEquals("200 B / 1000 B", text(R.id.tv_settings_used_size));
        assertEquals(0.2, bar(), 1e-9);
        assertEquals("Traffic resets in 2 days", text(R.id.tv_settings_expire_left_time));

        refresh("{\"nickName\":\"Cy\"}");
        // With no figures the page shows zeros, and the zero total again leaves the bar unchanged.
        assertEquals("0 B / 0 B", text(R.id.tv_settings_used_size));
        assertEquals(0.2, bar(), 1e-9);
    }

    /** Saves new user info and posts the login event quick login posts, which re-renders the page. */
    private void refresh(String userInfoJson) {
        repo.saveUserInfo(JsonWrapper.fromJson(userInfoJson, UserInfo.class));
        // The same event with -1 as its result that quickLoginFromDeviceAccount sees.
        EventBus.getDefault().post(new LoginEvent(-1));
        ShadowLooper.idleMainLooper();
    }

    private double bar() {
        return ((CustomProgressBar) view(R.id.pb_used_size)).getProgress();
    }

    private void assertPlanIcon(int resId) {
        Drawable end = ((TextView) view(R.id.tv_settings_nickname)).getCompoundDrawablesRelative()[2];
        // Index 2 of the relative compound drawables is the end one; drawables loaded from the
        // same resource share a constant state, which identifies the plan icon.
        assertSame(activity.getDrawable(resId).getConstantState(), end.getConstantState());
    }

    @Test
    public void logoutClearsAccountAndCloudPageShowsLogin() {
        logIn("{\"nickName\":\"Ann\",\"isPaidUser\":true,\"totalStorageSize\":10}");
        start();
        click(R.id.logout);
        // Logout clears the stored login and user info, and the cloud page switches to showing its
        // login button.
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
        assertTrue(repo.needLogin());
        assertNull(repo.getUserInfo());
        assertEquals(View.GONE, view(R.id.logout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_settings_not_login).getVisibility());
        assertEquals(View.VISIBLE, page(NorravioFragment.class).findViewById(R.id.login).getVisibility());
    }

    @Test
    public void rowsOpenWebPagesServiceAndMarket() {
        start();
        int[] rows = {R.id.privacyPolicy, R.id.termsOfService, R.id.accountCancellation};
        String[] titles = {"Privacy policy", "Terms of service", "Close account"};
        Intent web = null;
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            web = started();
            assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
            // The three rows open H5Activity with their title and an http URL in the extras.
            assertEquals(titles[i], web.getStringExtra("extra.TITLE"));
            assertTrue(web.getStringExtra("extra.URL").startsWith("http"));
        }
        // Starts H5Activity with the last intent, to check it takes the title and loads the URL
        // into its WebView.
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, web).setup().get();
        assertEquals("Close account", h5.getTitle().toString());
        assertEquals(web.getStringExtra("extra.URL"),
                shadowOf((WebView) h5.findViewById(R.id.sdk_h5_web_view)).getLastLoadedUrl());

        click(R.id.customerService);
        assertEquals(SobotMainActivity.class.getName(), started().getComponent().getClassName());

        click(R.id.tv_settings_download_app);
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The download row opens a market-scheme URI with ACTION_VIEW.
        assertEquals("market", market.getData().getScheme());

        // From here Robolectric throws ActivityNotFoundException for intents no activity resolves,
        // so nothing is recorded as started and the page shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.tv_settings_download_app);
        assertNull(started());
        assertEquals("No app market is installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackMailCarriesVersionAndCrashReport() {
        start();
        assertEquals("Norravio CAD version 1.2.9", text(R.id.tv_settings_current_version));
        String dontModify = activity.getString(R.string.module_settings_following_info_dont_modify);

        click(R.id.feedback);
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.2.9"));
        // Without a saved crash report the mail body has no block after the do-not-modify marker.
        assertFalse(mail.getStringExtra(Intent.EXTRA_TEXT).contains(dontModify));

        // Constructor order is version, model, system version, time, thread, trace; the body lists
        // them after the marker as time, model, system version, version, thread and trace, one per
        // line.
        repo.saveCrashReport(new CrashReport("1.2.8", "Pixel", "15", "May 1, 2026", "main", "java.lang.NPE\n\tat X"));
        click(R.id.feedback);
        String body = started().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(dontModify + "\nMay 1, 2026\nPixel\n15\n1.2.8\nmain\njava.lang.NPE\n\tat X\n"));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.feedback);
        assertNull(started());
        // As with the market row, an unresolvable send intent ends in a toast.
        assertEquals("No e-mail app is installed", ShadowToast.getTextOfLatestToast());
    }
}
