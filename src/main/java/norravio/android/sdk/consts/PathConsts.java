/*
 * Path separator and root path, both a single slash.
 */
package norravio.android.sdk.consts;

public class PathConsts {
    public static final String PATH_SEPARATOR = "/";
    public static final String ROOT_NORRAVIO_PATH = "/";
}
