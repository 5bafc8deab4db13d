/*
 * A static holder filled by init and setWelcomeAdContent and read across the SDK. ExceptionUtils,
 * SPManager and LoginEventManager use getApp, and the sign-in screen reads the welcome texts. init
 * must run before those calls, since getApp returns null until then.
 */
package norravio.android.sdk.util;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds what the SDK needs from the app: the Application, its version name and the welcome texts
 * the sign-in screen shows.
 */
public class NorravioUtils {
    private static Application sApp;
    private static String sVersionName;
    private static String sWelcomeAdTitle;
    /**
     * Starts empty, so the sign-in screen adds no rows before setWelcomeAdContent.
     */
    private static List<String> sWelcomeAdContents = Collections.emptyList();

    /** channel may be null; nothing in the SDK reads it. */
    public static void init(Application app, String versionName, String channel) {
        sApp = app;
        sVersionName = versionName;
    }

    public static Application getApp() {
        return sApp;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static void setWelcomeAdContent(String title, String c1, String c2, String c3, String c4) {
        sWelcomeAdTitle = title;
        // A fixed-size list of exactly four entries; null texts stay in it.
        sWelcomeAdContents = Arrays.asList(c1, c2, c3, c4);
    }

    /** null until setWelcomeAdContent is called. */
    public static String getWelcomeAdTitle() {
        return sWelcomeAdTitle;
    }

    /** The four texts in order; empty until setWelcomeAdContent is called. */
    public static List<String> getWelcomeAdContents() {
        return sWelcomeAdContents;
    }
}
