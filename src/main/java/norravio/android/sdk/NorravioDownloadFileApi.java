/*
 * Blocking file downloads addressed by sandbox id, magic, path and version; ApiManager supplies
 * NorravioDownloadFileApiImpl.
 */
package norravio.android.sdk;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * Blocking download into the given file; failures surface as IOException.
 */
public interface NorravioDownloadFileApi {
    void downloadFile(String sndId, String sndMagic, String path, String version, File file) throws IOException;

    /**
     * Same download, with an optional listener that may be null.
     */
    void downloadFile(String sndId, String sndMagic, String path, String version, File file,
                      @Nullable DownloadProgressListener downloadProgressListener) throws IOException;
}
