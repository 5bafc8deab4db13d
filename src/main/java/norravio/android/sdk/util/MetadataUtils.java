/*
 * Classifies a Metadata entry by its type string and cuts a display name from its path.
 */
package norravio.android.sdk.util;

import norravio.android.sdk.consts.MetaDataTypeConsts;
import norravio.android.sdk.module.Metadata;

/**
 * Reads of a Metadata entry.
 */
public class MetadataUtils {

    /** The last segment of the path: "/a/b.dwg" gives "b.dwg". */
    public static String getDisplayName(Metadata metadata) {
        String path = metadata.getPath();
        // A path with no '/' is returned whole; one ending in '/' gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isDirectory(Metadata metadata) {
        // The constant comes first, so a null type gives false rather than throwing.
        return MetaDataTypeConsts.DIRECTORY.equals(metadata.getType());
    }

    public static boolean isFile(Metadata metadata) {
        return MetaDataTypeConsts.FILE.equals(metadata.getType());
    }
}
