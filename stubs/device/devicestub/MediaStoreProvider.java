/*
 * Stand-in for the device's media index (the MediaStore provider, authority "media"), which
 * Robolectric does not have. It answers queries on MediaStore.Files.getContentUri("external") from
 * the files under a folder set with setRoot, the way the Local page asks: columns _id, _data (and
 * date_modified), a selection of "_data like ?" terms joined by "or" whose arguments are LIKE
 * patterns such as "%.dwg", and the order "date_modified DESC". Register it the way a device has it:
 * Robolectric.buildContentProvider(MediaStoreProvider.class).create(info with authority "media").
 * It is read-only.
 */
package devicestub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

    private static final String ID = MediaStore.Files.FileColumns._ID;
    private static final String DATA = MediaStore.Files.FileColumns.DATA;
    private static final String DATE_MODIFIED = MediaStore.Files.FileColumns.DATE_MODIFIED;

    private static volatile File sRoot;

    /** The folder whose files (searched through all subfolders) the index holds; null for none. */
    public static void setRoot(File root) {
        sRoot = root;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only the Files uri of the "external" volume is answered (null otherwise). With selection
     * arguments, a file is listed when its path matches one of them as a LIKE pattern (case
     * insensitive, % and _ as in SQL); the selection text itself is taken to be the
     * "_data like ? or ..." form.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (!MediaStore.Files.getContentUri("external").equals(uri)) return null;
        List<File> files = new ArrayList<>();
        File root = sRoot;
        if (root != null) collect(root, files);
        // _id follows the path order, so it stays the same from one query to the next.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getAbsolutePath().compareTo(b.getAbsolutePath());
            }
        });
        // A null projection gives only these three columns here, where the real provider returns
        // all of its columns.
        String[] columns = projection != null ? projection : new String[]{ID, DATA, DATE_MODIFIED};
        List<Pattern> patterns = new ArrayList<>();
        if (selectionArgs != null) {
            for (String arg : selectionArgs) patterns.add(likePattern(arg));
        }
        final List<File> matched = new ArrayList<>();
        for (File file : files) {
            if (selection == null || matchesAny(file.getAbsolutePath(), patterns)) matched.add(file);
        }
        // Only a date_modified ordering is applied here; any other sort order is ignored and the
        // rows stay in path order, where the real provider sorts by whatever SQL order it is
        // given.
        if (sortOrder != null && sortOrder.toLowerCase(Locale.ROOT).startsWith(DATE_MODIFIED)) {
            final boolean descending = sortOrder.toLowerCase(Locale.ROOT).contains("desc");
            Collections.sort(matched, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int c = Long.compare(a.lastModified(), b.lastModified());
                    return descending ? -c : c;
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(columns, matched.size());
        for (File file : matched) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (ID.equals(columns[i])) {
                    // _id is the file's rank in path order plus one, so adding a file renumbers
                    // the later ones; on a device _id is a row id that stays with the file.
                    row[i] = (long) files.indexOf(file) + 1;
                } else if (DATA.equals(columns[i])) {
                    row[i] = file.getAbsolutePath();
                } else if (DATE_MODIFIED.equals(columns[i])) {
                    row[i] = file.lastModified() / 1000; // seconds, as MediaStore keeps it
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (child.isFile()) {
                out.add(child);
            }
        }
    }

    private static boolean matchesAny(String path, List<Pattern> patterns) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(path).matches()) return true;
        }
        return false;
    }

    /** SQL LIKE as a regex: % is any run, _ any one character, the rest literal, any case. */
    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%' || c == '_') {
                if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));
                literal.setLength(0);
                regex.append(c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes always throw in this stub, while the real provider accepts inserts, updates and
     * deletes from apps that have the needed access.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the media index stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media index stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media index stand-in is read-only");
    }
}

