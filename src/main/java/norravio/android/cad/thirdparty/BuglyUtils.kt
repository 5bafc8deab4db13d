/*
 * Sets up crash reporting on the application context. It builds a strategy holding a fixed
 * channel, the build's version name and the package name, then starts the reporter with it.
 */
package norravio.android.cad.thirdparty

import android.content.Context

import com.tencent.bugly.crashreport.CrashReport

import norravio.android.cad.BuildConfig

object BuglyUtils {
    @JvmStatic
    fun init(context: Context) {
        // The application context is used so the crash reporter never holds on to an Activity.
        val app = context.applicationContext
        val strategy = CrashReport.UserStrategy(app)
        strategy.appChannel = "DomesticAppStore"
        strategy.appVersion = BuildConfig.VERSION_NAME
        strategy.appPackageName = "norravio.android.cad"
        CrashReport.initCrashReport(app, "YOUR_BUGLY_APP_ID", false, strategy)
    }
}
