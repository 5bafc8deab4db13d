/*
 * Formats dates as text. A shared "yy/MM/dd" formatter handles Date values and epoch-millisecond
 * values; formateDate builds a new formatter for each call from the given pattern. Both use the
 * default locale.
 */
package norravio.android.cad.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * The locale is read once, when the class is loaded.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());

    public static String getReadableDate(Date date) {
        return dateFormat.format(date);
    }

    public static String getReadableDate(Long timestamp) {
        return dateFormat.format(new Date(timestamp));
    }

    public static String formateDate(Long timestamp,String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return  dateFormat.format(new Date(timestamp));
    }


}
