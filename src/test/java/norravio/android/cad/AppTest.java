/*
 * Tests what the App application object wires up. A file reported through
 * NorravioCadUtils.notifyFileOpened ends up in RecentFilesRepository. The uncaught-exception
 * handler installed by onCreate saves a CrashReport to UserInfoRepository and then passes the
 * throwable to the handler that was there before. A login-event broadcast becomes an AppLog event
 * only for the captcha-error kind. setUp resets AppLog so that init counts and events start empty
 * in every test.
 */
package norravio.android.cad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.NorravioCadUtils;
import com.bytedance.applog.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norravio.android.cad.data.CrashReport;
import norravio.android.cad.data.RecentFilesRepository;
import norravio.android.cad.data.UserInfoRepository;
import norravio.android.cad.data.bean.FileEntity;
import norravio.android.sdk.util.LoginEventManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What App.onCreate sets up, the crash report and the captcha-error event. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private App app;

    @Before
    public void setUp() {
        // The cast holds only because the manifest names App as the application class.
        app = (App) RuntimeEnvironment.getApplication();
        AppLog.reset();
    }

    @Test
    public void drawingOpenedFromAnotherAppGoesIntoRecentFiles() throws Exception {
        assertEquals(0, AppLog.getInitCount()); // no consent yet: lazyInit waits
        File drawing = new File(app.getFilesDir(), "plan.dwg");
        NorravioCadUtils.get().notifyFileOpened(drawing);
        List<FileEntity> files = null;
        // Polls up to 500 times, 10 ms apart, because the insert is not visible at once; the loop
        // ends as soon as one entry shows.
        for (int i = 0; i < 500 && (files == null || files.isEmpty()); i++) {
            Thread.sleep(10);
            files = RecentFilesRepository.getInstance().getAllRecentlyOpenedFile().blockingFirst();
        }
        assertEquals(1, files.size());
        assertEquals(drawing.getAbsolutePath(), files.get(0).absolutePath);
        // The stored name is the bare file name, without its directory.
        assertEquals("plan.dwg", files.get(0).name);
    }

    @Test
    public void uncaughtExceptionIsSavedAsCrashReport() {
        // the platform's handler (it ends the process) is there before the app starts
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before onCreate so that App's handler wraps it; recording the throwable
        // instead of ending the process lets the test see the hand-off.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        // Called by hand so that the wrapping happens after the handler above is set; Robolectric
        // already ran onCreate once at startup.
        app.onCreate();
        Thread worker = new Thread("worker-7");
        IllegalStateException boom = new IllegalStateException("boom");
        // Called directly on the test thread with a thread that never starts, so the report's
        // thread name must come from the Thread argument, not from the current thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, boom);
        // The very same throwable is passed on, exactly once.
        assertEquals(Collections.singletonList(boom), passedOn);
        CrashReport report = UserInfoRepository.getInstance().getCrashReport();
        assertEquals("1.2.9", report.getVersionName());
        assertEquals(Build.MODEL, report.getPhoneModel());
        assertEquals(Build.VERSION.RELEASE, report.getSystemVersion());
        assertFalse(report.getTime().isEmpty());
        assertEquals("worker-7", report.getThread());
        // The trace text starts with the throwable's toString and includes its frames, which is
        // why this test method's name appears in it.
        assertTrue(report.getStackTrace().startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(report.getStackTrace().contains("uncaughtExceptionIsSavedAsCrashReport"));
    }

    @Test
    public void captchaErrorEventIsTracked() {
        // A success event with params must produce no AppLog event.
        app.sendBroadcast(new Intent(LoginEventManager.ACTION)
                .putExtra(LoginEventManager.EXTRA_EVENT, LoginEventManager.Event.OnLoginSuccess)
                .putExtra(LoginEventManager.EXTRA_PARAMS, "x"));
        // Idling runs the receiver's onReceive on the main looper before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(AppLog.getEvents().isEmpty());
        app.sendBroadcast(new Intent(LoginEventManager.ACTION)
                .putExtra(LoginEventManager.EXTRA_EVENT, LoginEventManager.Event.OnTencentCaptchaError)
                .putExtra(LoginEventManager.EXTRA_PARAMS, "1001"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppLog.getEvents().size());
        assertEquals("tencent_captcha", AppLog.getEvents().get(0).name);
        // The broadcast's params string becomes the value of an error key in a JSON object.
        assertEquals("{\"error\":\"1001\"}", AppLog.getEvents().get(0).params);
    }
}
