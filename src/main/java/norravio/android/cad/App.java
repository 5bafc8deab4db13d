/*
 * Runs process-wide setup once at start. onCreate stores the Application in the static context and
 * initialises configuration, utilities, user data, the recent-files database and the CAD viewer.
 * It also installs a crash handler that saves a CrashReport and then hands over to the previous
 * default handler, routes stray RxJava errors to printStackTrace, records each file the viewer
 * opens as a recent file, and registers the login event receiver. Crash reporting and analytics
 * start in lazyInit, which onCreate calls only when the splash privacy flag is off.
 */
package norravio.android.cad;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.CADViewerUtils;
import com.NorravioCadUtils;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;

import io.reactivex.plugins.RxJavaPlugins;

import java.text.DateFormat;
import java.util.Date;

import norravio.android.cad.broadcastreceiver.LoginEventsReceiver;
import norravio.android.cad.data.CrashReport;
import norravio.android.cad.data.FilesDaoDataBase;
import norravio.android.cad.data.RecentFilesRepository;
import norravio.android.cad.data.UserInfoRepository;
import norravio.android.cad.data.bean.FileEntity;
import norravio.android.cad.thirdparty.BuglyUtils;
import norravio.android.sdk.util.L;
import norravio.android.sdk.util.LoginEventManager;
import norravio.android.sdk.util.NorravioUtils;
import norravio.android.sdk.util.SPManager;
import norravio.androidx.common.utils.Configure;

public class App extends Application {

    public static Context context;

    /**
     * Starts Bugly and AppLog from the static context, so it needs onCreate to have set that field
     * first. AppLog gets the build flavor as its channel, starts on its own, and encrypts and
     * compresses what it sends.
     */
    public static void lazyInit() {
        // 初始化init Bugly SDK
        BuglyUtils.init(context);

        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", BuildConfig.FLAVOR);
        config.setUriConfig(0);
        config.setAutoStart(true);

        AppLog.setEncryptAndCompress(true);
        AppLog.init(context, config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else because lazyInit reads this static field.
        context = this;

        Configure.init(this);

        // A builder with nothing enabled gives a VM policy that detects nothing, and it replaces
        // whatever VM policy was in force.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.VmPolicy policy = builder.build();
        StrictMode.setVmPolicy(policy);

        NorravioUtils.init(this, BuildConfig.VERSION_NAME, null);
        //保存崩溃报告
        Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            CrashReport crashReport = new CrashReport(
                    BuildConfig.VERSION_NAME,
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    DateFormat.getDateTimeInstance().format(new Date()),
                    t.getName(),
                    L.getStackTraceString(e));
            // The report holds the app version, device model, OS release, the local formatted
            // time, the thread name and the stack trace, and it is stored through the
            // UserInfoRepository singleton.
            UserInfoRepository.getInstance().saveCrashReport(crashReport);
            // The platform's handler then ends the process, as it would without this one.
            if (platformHandler != null) platformHandler.uncaughtException(t, e);
        });
        NorravioUtils.setWelcomeAdContent(
                getString(R.string.welcome_ad_title),
                getString(R.string.welcome_ad_content1),
                getString(R.string.welcome_ad_content2),
                getString(R.string.welcome_ad_content3),
                getString(R.string.welcome_ad_content4)
        );
        UserInfoRepository.init(this);
        FilesDaoDataBase.buildDatabase(this);
        CADViewerUtils.init(this);
        // When isShowSplashPrivacy returns true, lazyInit is skipped here. Because it is public
        // and static, it can be run later once context is set.
        if (!SPManager.INSTANCE.isShowSplashPrivacy()) {
            lazyInit();
        }

        // With this handler set, RxJava errors that reach the global plugin are printed instead of
        // going to the thread's uncaught-exception handler.
        setRxJavaErrorHandler();
        //记录最近打开的文件
        NorravioCadUtils.get().bindFileOpenListener(path -> RecentFilesRepository.getInstance().saveRecentlyOpenedFile(new FileEntity(path)));
        LoginEventManager.INSTANCE.registerEvents(new LoginEventsReceiver());
    }

    private void setRxJavaErrorHandler() {
        RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
    }
}
