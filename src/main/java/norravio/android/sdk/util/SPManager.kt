/*
 * Reads and writes the privacy-prompt flag that PrivacyDialog clears when the user agrees.
 */
package norravio.android.sdk.util

import android.content.Context
import android.content.SharedPreferences

/**
 * SDK settings kept in the application's SharedPreferences (a file of its own, so the app's
 * logout, which clears its user file, keeps them).
 */
object SPManager {
    private const val SP_NAME = "preference.NORRAVIO_SDK"
    private const val KEY_SHOW_SPLASH_PRIVACY = "key.SHOW_SPLASH_PRIVACY"

    /**
     * Looked up on each call, so NorravioUtils.init must have run first.
     */
    private fun preferences(): SharedPreferences =
        NorravioUtils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** true until the privacy prompt is agreed (setShowSplashPrivacy(false)). */
    fun isShowSplashPrivacy(): Boolean = preferences().getBoolean(KEY_SHOW_SPLASH_PRIVACY, true)

    fun setShowSplashPrivacy(show: Boolean) {
        // apply updates memory at once and writes to disk later, so the next isShowSplashPrivacy
        // already sees the new value.
        preferences().edit().putBoolean(KEY_SHOW_SPLASH_PRIVACY, show).apply()
    }
}
