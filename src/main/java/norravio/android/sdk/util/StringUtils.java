/*
 * Null-tolerant emptiness checks, plus formatting of UUIDs and byte counts.
 */
package norravio.android.sdk.util;

import java.util.Locale;
import java.util.UUID;

/**
 * Small string helpers.
 */
public class StringUtils {

    /** true for null or "". */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /** The 32 hex digits of the UUID, without dashes. */
    public static String uuidToString(UUID uuid) {
        // The 36-character UUID text loses its four dashes.
        return uuid.toString().replace("-", "");
    }

    /** 1024-based with one decimal: 0 gives "0 B", 1536 gives "1.5 KB" (default locale). */
    public static String readableFileSize(long size) {
        if (size < 1024) return size + " B";
        // The power of 1024 below size picks the unit: 3,000,000 gives exp 2 and "M", and 3000000
        // / 1048576 ≈ 2.86, so the result is "2.9 MB".
        int exp = (int) (Math.log(size) / Math.log(1024));
        char unit = "KMGTPE".charAt(exp - 1);
        return String.format(Locale.getDefault(), "%.1f %sB", size / Math.pow(1024, exp), unit);
    }
}
