/*
 * Builds header values from the arguments, the default locale, the app's version name and the OS
 * release.
 */
package norravio.android.sdk.internal;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import norravio.android.sdk.util.NorravioUtils;

/**
 * Header values the API clients send.
 */
public class HttpConfig {

    /** Base64 (no line breaks) of the UTF-8 text "user:machine:token". */
    public static String getAuthorization(String user, String machine, String token) {
        // For example, "u", "m" and "t" give "u:m:t", which encodes to "dTptOnQ=". A null part is
        // written as the text "null".
        String credentials = user + ":" + machine + ":" + token;
        return Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    /** The default locale as a language tag, e.g. "en-US". */
    public static String getAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getUserAgent() {
        // The app's version name and the OS release string are inserted as returned, with no
        // escaping.
        return "NorravioCAD/" + NorravioUtils.getVersionName() + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
