/*
 * Static helpers for drawing files. init sets the thumbnail folder once; the thumbnail getters
 * then build names and paths inside it. isCADFile filters names by extension, and openCADFile
 * hands a path and name to a fresh viewer. copyFromUri turns a shared Uri into a local file that
 * can be opened by path. init must run before getThumbnailFolderPath or isThumbnailFileExists,
 * since both read the static folder.
 */
package com;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.quatevik.cadviewer.DwgViewer;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** The app's entry to the drawing viewer: file types, opening, thumbnails, copies of shared files. */
public class CADViewerUtils {

    /**
     * Names are lowercased before they are compared with these, so each entry must stay lowercase
     * and keep its dot.
     */
    public static final String[] CAD_FILE_EXTENSION = {".dwg", ".dwt", ".dws", ".dwf"};

    /**
     * Set by init; null until init runs.
     */
    private static File sThumbnailFolder;

    public static void init(Application app) {
        sThumbnailFolder = app.getExternalFilesDir("thumbnails");
        sThumbnailFolder.mkdirs();
    }

    public static boolean isCADFile(String name) {
        // Locale.ROOT makes the lowering the same on every device. For example, "PLAN.DWG"
        // matches, but "plan.dwg.bak" does not. A null name throws NullPointerException.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : CAD_FILE_EXTENSION) {
            if (lower.endsWith(ext))
                return true;
        }
        return false;
    }

    public static void openCADFile(Activity activity, String path, String name) {
        // A new DwgViewer is made for every call, and InitCADViewer runs on it before OpenDwgView.
        DwgViewer viewer = new DwgViewer();
        viewer.InitCADViewer(activity);
        viewer.OpenDwgView(activity, path, name);
    }

    public static String getThumbnailFolderPath() {
        return sThumbnailFolder.getAbsolutePath();
    }

    /** The same path and name always give the same name; another path gives another hash. */
    public static String generateThumbnailFileName(String path, String name) {
        // toHexString reads the hash as unsigned, so a negative hash gives eight hex digits and no
        // minus sign.
        return name + "_" + Integer.toHexString(path.hashCode()) + ".png";
    }

    public static boolean isThumbnailFileExists(String name) {
        return new File(sThumbnailFolder, name).exists();
    }

    /**
     * Copies the content of the Uri into the "received" folder of the app's external files, under
     * the Uri's display name (else its last path segment); null when that fails.
     */
    public static File copyFromUri(Activity activity, Uri uri) {
        if (uri == null)
            return null;
        String name = null;
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // The column index is checked because a provider may leave DISPLAY_NAME out of its
            // result.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0)
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        } catch (RuntimeException e) {
            Log.w("CADViewerUtils", "no display name for " + uri, e);
        }
        if (name == null)
            name = uri.getLastPathSegment();
        if (name == null)
            return null;
        // getName keeps only the last part of the name, so "a/b.dwg" is written as "b.dwg" in
        // received. An existing file with that name is overwritten.
        File file = new File(activity.getExternalFilesDir("received"), new File(name).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null)
                return null;
            FileUtils.copyInputStreamToFile(in, file);
        } catch (IOException | RuntimeException e) {
            Log.e("CADViewerUtils", "copy failed: " + uri, e);
            // The partial file is removed, so no half-written copy is left in received.
            file.delete();
            return null;
        }
        return file;
    }
}
