/*
 * Formats byte counts for display and maps files to locations under the app's external files
 * directory. A file with metadata gets a subdirectory named after its content hash, so same-named
 * files with different hashes do not overwrite each other.
 */
package norravio.android.cad.utils;

import android.util.Log;

import java.io.File;
import java.util.Locale;

import norravio.android.cad.App;
import norravio.android.cad.data.bean.NorravioFile;

public class FileUtil {

    private static final String TAG = "FileUtils";

    public static String readableFileSize(long size) {
        return humanReadableByteCount(size, false);
    }

    private static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // Example: 1536 bytes with unit 1024 gives log(1536)/log(1024) ≈ 1.06, so exp is 1, the
        // prefix is 'K' and the output is "1.5 KB". Anything below one unit is shown in plain
        // bytes, such as "512 B".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static File getCacheFile(String fileName) {
        return new File(App.context.getExternalFilesDir(null), fileName);
    }

    private static File getCacheFile(String cacheHash, String fileName) {
        File dirFile = new File(App.context.getExternalFilesDir(null), cacheHash);
        // mkdirs also returns false when the directory already exists, so this log can appear for
        // a cache that is reused. The file is returned in every case.
        if (!dirFile.mkdirs()) {
            Log.e(TAG, "Create cache directory failed: " + dirFile.getAbsolutePath());
        }
        return new File(dirFile, fileName);
    }

    public static File getUniqueCacheFile(NorravioFile norravioFile) {
        if (norravioFile.getMetadata() == null || norravioFile.isDirectory()) {
            return null;
        } else {
            // Slashes are removed so the hash forms a single directory name rather than nested
            // folders. Directories and files without metadata get null.
            return getCacheFile(norravioFile.getMetadata().getHash().replaceAll("/", ""), norravioFile.getName());
        }
    }
}
