package norravio.android.cad.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtils {
    /**
     * totalSize must be non-zero. For example, 1 of 3 gives 33.333..., which is formatted as
     * "33.3" and returns 33.3.
     */
    public static Double getPercent(long curSize, long totalSize){
        // Fixed '.' separator so the result can be parsed back with Double.parseDouble
        DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(decimalFormat.format(((double)curSize / totalSize) * 100));
    }
}
