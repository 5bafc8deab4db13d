/*
 * Callback reporting bytes read so far against the total content length.
 */
package norravio.android.sdk;

public interface DownloadProgressListener {

    void update(long bytesRead, long contentLength);

}
