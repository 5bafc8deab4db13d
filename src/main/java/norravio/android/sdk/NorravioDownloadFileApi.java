package norravio.android.sdk;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * Blocking download into destDir; failures surface as IOException.
 */
public interface NorravioDownloadFileApi {
    void downloadFile(String path, String magic, String filePath, String fileName, File destDir) throws IOException;

    /**
     * Same as the overload above, with an optional listener that may be null.
     */
    void downloadFile(String path, String magic, String filePath, String fileName, File destDir,
                      @Nullable DownloadProgressListener downloadProgressListener) throws IOException;
}
