/*
 * Formats a throwable as text, so its stack trace can be logged or attached as a plain string.
 */
package norravio.android.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging helpers of the SDK.
 */
public class L {

    /** The full stack trace of t, causes included, as printed by printStackTrace. */
    public static String getStackTraceString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
