/*
 * Request body that uploads a file's bytes in chunks of at most 2048. After each chunk it reports
 * the running byte count to a ProgressRequestListener, falling back to a no-op listener when none
 * was given.
 */
package norravio.android.sdk.api;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    private static final int SEGMENT_SIZE = 2048;
    private File mFile;
    private ProgressRequestListener mListener;

    private ProgressRequestListener DEFAULT_LISTENER = new ProgressRequestListener() {
        @Override
        public void onRequestProgress(long bytesWritten, long contentLength) {

        }
    };

    public ProgressRequestBody(File file, ProgressRequestListener listener) {
        this.mFile = file;
        this.mListener = listener;
    }

    @Override
    public MediaType contentType() {
        // With no media type, OkHttp adds no Content-Type header for this body.
        return null;
    }

    @Override
    public long contentLength() {
        // Read from the file on each call, so the total given to the listener matches the streamed
        // bytes only while the file is unchanged.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (mListener == null) mListener = DEFAULT_LISTENER;
        Source source = null;
        try {
            source = Okio.source(mFile);
            long total = 0;
            long read;
            long contentLength = contentLength();
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                // Flushing each chunk pushes it onward before the listener is told, so the
                // reported count follows what has been written, not what is only buffered.
                sink.flush();
                this.mListener.onRequestProgress(total, contentLength);
            }
        } finally {
            Util.closeQuietly(source);
        }
    }
}
