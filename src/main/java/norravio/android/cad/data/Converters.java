/*
 * Room converters that store Date as epoch milliseconds in a Long and read it back. Null maps to
 * null in both directions.
 */
package norravio.android.cad.data;

import androidx.room.TypeConverter;

import java.util.Date;

class Converters {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
