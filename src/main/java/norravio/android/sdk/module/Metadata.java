/*
 * A read-only listing entry. NorravioFilesRepository returns lists of these, and a file entry's
 * hash goes with its download request (an empty string when there is no metadata).
 */
package norravio.android.sdk.module;

/**
 * One entry of a sandbox listing. mtime is in seconds; type is MetaDataTypeConsts.DIRECTORY or FILE.
 */
public class Metadata {
    private String path;
    private long size;
    private long mtime;
    private String hash;
    private String type;

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getMtime() {
        return mtime;
    }

    public String getHash() {
        return hash;
    }

    public String getType() {
        return type;
    }
}
