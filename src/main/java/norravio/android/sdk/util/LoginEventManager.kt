/*
 * Defines the broadcast action, extra keys and event kinds for login events, and registers a
 * caller's receiver for them on the Application.
 */
package norravio.android.sdk.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

/**
 * Login events go out as app-local broadcasts of ACTION: the extra EXTRA_EVENT holds the Event,
 * EXTRA_PARAMS a String with details.
 */
object LoginEventManager {
    const val ACTION = "norravio.android.sdk.LOGIN_EVENT"
    const val EXTRA_EVENT = "norravio_event"
    const val EXTRA_PARAMS = "norravio_params"

    enum class Event { OnTencentCaptchaError, OnLoginSuccess, OnLoginCancel }

    /** Registers the receiver on the application for ACTION (not exported on API 33 and later). */
    fun registerEvents(receiver: BroadcastReceiver) {
        val filter = IntentFilter(ACTION)
        // The registerReceiver overload taking RECEIVER_NOT_EXPORTED exists only from API 33.
        if (Build.VERSION.SDK_INT >= 33) {
            // Registered on the Application, so it stays registered until unregistered on that
            // same context; NorravioUtils.init must have run first.
            NorravioUtils.getApp().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            NorravioUtils.getApp().registerReceiver(receiver, filter)
        }
    }
}
