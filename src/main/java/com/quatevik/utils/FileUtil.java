/*
 * Resolves a Uri to an existing local File. A file: Uri uses its path, a content: Uri uses its
 * _data column, and any other case returns null.
 */
package com.quatevik.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class FileUtil {

    /**
     * The local file behind a file: Uri, or behind a content: Uri whose _data column names an
     * existing file; null otherwise (the caller then copies the content).
     */
    public static File getFile(Activity activity, Uri uri) {
        if (uri == null)
            return null;
        if ("file".equals(uri.getScheme()))
            return new File(uri.getPath());
        // Other schemes have no local path to look up.
        if (!"content".equals(uri.getScheme()))
            return null;
        // Providers that do not know the _data column may throw instead of leaving it out.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst())
                return null;
            int index = cursor.getColumnIndex("_data");
            String path = index < 0 ? null : cursor.getString(index);
            // A stale path, or one that names a folder, gives null, so the caller falls back to
            // copying.
            if (path != null && new File(path).isFile())
                return new File(path);
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
