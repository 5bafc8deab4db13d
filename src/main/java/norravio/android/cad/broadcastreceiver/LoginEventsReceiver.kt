/*
 * Receives login event broadcasts and, only for the Tencent captcha error event, hands the
 * intent's parameter string to the tracker; all other events are ignored.
 */
package norravio.android.cad.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import norravio.android.cad.utils.EasyTracker
import norravio.android.sdk.util.LoginEventManager

class LoginEventsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return

        val event = intent?.getSerializableExtra("norravio_event")

        if (event == LoginEventManager.Event.OnTencentCaptchaError) {
            EasyTracker.trackTencentCaptchaError(intent.getStringExtra("norravio_params"))
        }

    }
}
