/*
 * Tests MainActivity's start paths. The four pages stay in step with the bottom navigation and the
 * toolbar title. A privacy prompt, with a mask behind it, blocks quick login, AppLog init and the
 * permission request until the user agrees. Quick login from a device account needs an auth token.
 * Shared state is reset around each test: setUp clears the UserInfoRepository singleton and AppLog
 * and registers this instance with EventBus to collect LoginEvents, and tearDown unregisters it
 * and tears down every activity started.
 */
package norravio.android.cad.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.AppLog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import norravio.android.cad.App;
import norravio.android.cad.R;
import norravio.android.cad.data.UserInfoRepository;
import norravio.android.cad.data.event.LoginEvent;
import norravio.android.sdk.Constants;
import norravio.android.sdk.ui.splash.PrivacyDialog;
import norravio.android.sdk.util.SPManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The start from the launcher intent, the privacy prompt and the quick login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tag MainActivity adds its PrivacyDialog under; dialog() looks the fragment up by it.
     */
    private static final String TAG = "fragment_tag_privacy_dialog";

    /**
     * Filled by onLogin from whichever thread posts the event, hence the lock there.
     */
    private final List<LoginEvent> logins = new ArrayList<>();
    /**
     * Every controller built, so tearDown can pause, stop and destroy each activity instead of
     * leaving it alive into the next test.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private App app;

    /**
     * EventBus's default thread mode delivers on the posting thread, which may not be the test
     * thread.
     */
    @Subscribe
    public void onLogin(LoginEvent e) {
        synchronized (logins) {
            logins.add(e);
        }
    }

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        UserInfoRepository.getInstance().removeAll(); // the singleton outlives one test
        AppLog.reset();
        // Unregistered in tearDown, so earlier test instances stop receiving events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
    }

    private MainActivity start() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(c);
        // Runs posted start-up work before the activity is returned.
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private void addAccount(String user, String token, String server) {
        AccountManager am = AccountManager.get(app);
        Account account = new Account(user, Constants.NORRAVIO_ACCOUNT_TYPE);
        Bundle data = new Bundle();
        data.putString(Constants.KEY_ACCOUNT_MANAGER_USER_NAME, user);
        data.putString(Constants.KEY_ACCOUNT_MANAGER_SERVER_URI, server);
        am.addAccountExplicitly(account, null, data);
        // A null token leaves the account without an auth token, which quickLoginFromDeviceAccount
        // relies on.
        if (token != null) am.setAuthToken(account, Constants.AUTHTOKEN_TYPE_FULL_ACCESS, token);
    }

    /** Polls (idling the main looper) until the condition holds, at most 5 s. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Waits until the AsyncTasks queued so far (QuickLoginTask) have run: they run one after another. */
    private static void awaitTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch runnable runs only after everything queued before it, and the 5 s wait bounds
        // the hang.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Delivers the tasks' results, which are posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static PrivacyDialog dialog(MainActivity a) {
        PrivacyDialog d = (PrivacyDialog) a.getSupportFragmentManager().findFragmentByTag(TAG);
        // A dialog fragment that still exists but is not showing counts as absent.
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }

    @Test
    public void fourPagesAndTabsOrSwipesSwitchPageAndTitle() {
        SPManager.INSTANCE.setShowSplashPrivacy(false);
        MainActivity a = start();
        ViewPager pager = a.findViewById(R.id.viewPager);
        BottomNavigationView nav = a.findViewById(R.id.navigation);
        TextView title = a.findViewById(R.id.toolbarTitle);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, nav.getMenu().size());
        assertNull(dialog(a));
        assertEquals(View.GONE, a.findViewById(R.id.privacy_mask).getVisibility());
        int[] items = {R.id.navigation_recent, R.id.navigation_norravio, R.id.navigation_local_files, R.id.navigation_settings};
        String[] titles = {a.getString(R.string.app_name), a.getString(R.string.title_norravio),
                a.getString(R.string.title_local), a.getString(R.string.title_settings)};
        // The order 2, 3, 1, 0 includes jumps between non-adjacent pages as well as steps back.
        for (int i : new int[]{2, 3, 1, 0}) {
            nav.setSelectedItemId(items[i]);
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(titles[i], title.getText().toString());
        }
        // The reverse direction: moving the pager must update the navigation selection and the
        // title.
        for (int i : new int[]{1, 2, 3, 0}) {
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            assertEquals(items[i], nav.getSelectedItemId());
            assertEquals(titles[i], title.getText().toString());
        }
        for (int i = 0; i < 4; i++) {
            // Every page the adapter returns must already be attached to the activity.
            Fragment f = ((MainActivity.MainFragmentsAdapter) pager.getAdapter()).getItem(i);
            assertTrue(f.getClass().getSimpleName(), f.isAdded());
        }
    }

    @Test
    public void privacyPromptOnFirstStartUntilAgreed() throws Exception {
        // The account is added before start so that quick login finds it once the prompt is
        // agreed.
        addAccount("ann", "t0ken", "http://127.0.0.1:9/");
        // The drawing need not exist; the intent only has to wait until consent is given.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(app.getCacheDir(), "a.dwg")));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, view.setClass(app, MainActivity.class)).setup();
        started.add(c);
        ShadowLooper.idleMainLooper();
        MainActivity a = c.get();
        View mask = a.findViewById(R.id.privacy_mask);
        PrivacyDialog first = dialog(a);
        assertNotNull(first);
        assertEquals(View.VISIBLE, mask.getVisibility());

        // disagree: consent unset, a tap on the mask brings the prompt back
        first.getDialog().findViewById(R.id.sdk_privacy_disagree).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dialog(a));
        // A true flag means the prompt is still pending.
        assertTrue(SPManager.INSTANCE.isShowSplashPrivacy());
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        ShadowLooper.idleMainLooper();
        PrivacyDialog again = dialog(a);
        assertNotNull(again);
        // The prompt's message names the app.
        assertTrue(((TextView) again.getDialog().findViewById(R.id.sdk_privacy_message)).getText().toString()
                .contains(a.getString(R.string.app_name)));
        // a tab or the mask keeps the one dialog
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_local_files);
        mask.performClick();
        ShadowLooper.idleMainLooper();
        assertSame(again, dialog(a));
        // Exactly one PrivacyDialog fragment exists, so repeated triggers do not stack dialogs.
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PrivacyDialog).count());
        // Before consent, none of AppLog init, login or the permission request has happened.
        assertEquals(0, AppLog.getInitCount());
        assertTrue(UserInfoRepository.getInstance().needLogin());
        assertNull(shadowOf(a).getLastRequestedPermission());

        // agree: consent stored, mask gone, quick login, lazyInit once, then the intent is handled
        again.getDialog().findViewById(R.id.sdk_privacy_agree).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dialog(a));
        assertEquals(View.GONE, mask.getVisibility());
        assertFalse(SPManager.INSTANCE.isShowSplashPrivacy());
        // Init may come after the click, so the test waits, then requires it to have happened
        // exactly once.
        assertTrue(waitFor(() -> AppLog.getInitCount() > 0));
        assertEquals(1, AppLog.getInitCount());
        assertEquals("ann", UserInfoRepository.getInstance().getUsername());
        // Handling the held VIEW intent leads to a permission request.
        assertNotNull(shadowOf(a).getLastRequestedPermission());

        // the next start skips the prompt
        MainActivity b = start();
        // Lets any queued quick-login work finish before checking that the second start did not
        // initialise AppLog again.
        awaitTasks();
        assertEquals(1, AppLog.getInitCount());
        assertNull(dialog(b));
        assertEquals(View.GONE, b.findViewById(R.id.privacy_mask).getVisibility());
    }

    @Test
    public void quickLoginFromDeviceAccount() throws Exception {
        SPManager.INSTANCE.setShowSplashPrivacy(false);
        // Without a token, quick login neither logs in nor stores the account's server as base
        // URL, and posts no event.
        addAccount("bob", null, "http://127.0.0.1:9/");
        start();
        awaitTasks();
        assertTrue(UserInfoRepository.getInstance().needLogin());
        assertEquals("", UserInfoRepository.getInstance().getUsername());
        assertNotEquals("http://127.0.0.1:9/", UserInfoRepository.getInstance().getBaseUrl());
        assertTrue(logins.isEmpty());

        // Account equality is by name and type, so this adds the token to the account created
        // above.
        AccountManager.get(app).setAuthToken(new Account("bob", Constants.NORRAVIO_ACCOUNT_TYPE),
                Constants.AUTHTOKEN_TYPE_FULL_ACCESS, "s3cret");
        start();
        // Quick login posts a LoginEvent when it finishes, so the test waits for that.
        assertTrue(waitFor(() -> !logins.isEmpty()));
        UserInfoRepository repo = UserInfoRepository.getInstance();
        assertEquals("bob", repo.getUsername());
        assertEquals("s3cret", repo.getToken());
        assertEquals("http://127.0.0.1:9/", repo.getBaseUrl());
        // A 32-character machine name is stored with the login.
        assertEquals(32, repo.getMachineName().length());
        // The event carries -1 as its result.
        assertEquals(-1, logins.get(0).getLoginResult());
        // With consent already stored, neither MainActivity's start nor quick login initialises
        // AppLog.
        assertEquals(0, AppLog.getInitCount());
    }
}
