/*
 * Converts objects to and from JSON text with default Gson settings.
 */
package norravio.android.sdk.util;

import com.google.gson.Gson;

/**
 * JSON through one shared Gson; field names are the JSON keys.
 */
public class JsonWrapper {
    /**
     * Gson instances are thread-safe, so one is shared by all callers.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** null for a null or empty string. */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (StringUtils.isEmpty(json)) return null;
        // Malformed JSON throws Gson's JsonSyntaxException.
        return GSON.fromJson(json, classOfT);
    }
}
