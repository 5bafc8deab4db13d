package norravio.android.sdk.api;

/**
 * Callback for upload progress, called by ProgressRequestBody after each chunk.
 */
public interface ProgressRequestListener {
    /**
     * @param bytesWritten 到目前为止写入的字节
     * @param contentLength 请求体长度
     */
    void onRequestProgress(long bytesWritten, long contentLength);
}
