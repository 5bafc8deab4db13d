/*
 * Stores the application context in a static field when init is called with the Application.
 */
package norravio.androidx.common.utils;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the common helpers.
 */
public class Configure {
    private static Context sContext;

    public static void init(Application app) {
        sContext = app.getApplicationContext();
    }
}
