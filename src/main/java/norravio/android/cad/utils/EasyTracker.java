/*
 * Sends one analytics event named "tencent_captcha" through AppLog, with the given error code as
 * the "error" field of a JSON object.
 */
package norravio.android.cad.utils;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyTracker {
    public static void trackTencentCaptchaError(String errorCode) {
        JSONObject jsonObject =null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("error", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("tencent_captcha", jsonObject);
    }
}
