/*
 * Downloads one file from the mcmd/getFile endpoint with OkHttp and streams the response body into
 * a local File. The five-argument overload delegates with no listener. The six-argument one checks
 * its arguments, builds the URL from the base URL and four query parameters, and sends a GET with
 * the stored auth, language and user-agent headers. It then either throws a ServerException for an
 * unsuccessful status or copies the body in chunks while reporting progress. The four header
 * values and the OkHttpClient are set once in the constructor and shared by every call.
 */
package norravio.android.sdk.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import norravio.android.sdk.DownloadProgressListener;
import norravio.android.sdk.NorravioDownloadFileApi;
import norravio.android.sdk.exception.ServerException;
import norravio.android.sdk.module.ErrorDetail;
import norravio.android.sdk.util.JsonWrapper;
import norravio.android.sdk.util.Preconditions;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class NorravioDownloadFileApiImpl implements NorravioDownloadFileApi {
    private final String mBaseUrl;
    private final String mAuthToken;
    private final String mAcceptLanguage;
    private final String mUserAgent;
    /**
     * Created once in the constructor and reused by every downloadFile call on this instance.
     */
    private OkHttpClient mHttpClient;

    public NorravioDownloadFileApiImpl(@NonNull String baseUrl,
                                       @NonNull String authToken,
                                       @NonNull String acceptLanguage,
                                       @NonNull String userAgent) {
        this.mBaseUrl = baseUrl;
        this.mAuthToken = authToken;
        this.mAcceptLanguage = acceptLanguage;
        this.mUserAgent = userAgent;
        mHttpClient = new OkHttpClient();
    }

    @Override
    public void downloadFile(@NonNull String sndId,
                             @NonNull String sndMagic,
                             @NonNull String path,
                             @NonNull String version,
                             @NonNull File file) throws IOException {
        // A null listener makes the main overload skip every progress callback.
        downloadFile(sndId, sndMagic, path, version, file, null);
    }

    @Override
    public void downloadFile(@NonNull String sndId,
                             @NonNull String sndMagic,
                             @NonNull String path,
                             @NonNull String version,
                             @NonNull File file,
                             @Nullable DownloadProgressListener listener) throws IOException {
        Preconditions.checkNotNull(sndId);
        Preconditions.checkNotNull(sndMagic);
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(version);
        Preconditions.checkNotNull(file);
        HttpUrl httpUrl = HttpUrl.parse(mBaseUrl);
        // HttpUrl.parse returns null for a malformed base URL or one without an http or https
        // scheme, so the failure is raised here as an exception naming the bad value.
        if (httpUrl == null) throw new NullPointerException(mBaseUrl + " is invalid url");
        // The two segments are appended after any path already in the base URL, and HttpUrl
        // percent-encodes each query value as it is added.
        HttpUrl url = httpUrl.newBuilder()
                .addPathSegments("mcmd")
                .addPathSegments("getFile")
                .addQueryParameter("sndId", sndId)
                .addQueryParameter("sndMagic", sndMagic)
                .addQueryParameter("path", path)
                .addQueryParameter("version", version)
                .build();
        // header() replaces any earlier value of the same name, while addHeader() appends one.
        // Accept-Encoding identity keeps OkHttp from requesting gzip and decompressing it
        // transparently, so contentLength stays tied to the bytes written to disk.
        Request request = new Request.Builder()
                .url(url)
                .get()
                .header("Authorization", mAuthToken)
                .header("Accept-Language", mAcceptLanguage)
                .header("User-Agent", mUserAgent)
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .addHeader("Content-Type", "application/octet-stream")
                .addHeader("Accept-Encoding", "identity")
                .build();
        // A blocking call, so it must not run on the Android main thread; network failures surface
        // as IOException.
        Response response = mHttpClient.newCall(request).execute();
        ResponseBody body = response.body();
        if (body == null) throw new NullPointerException("Response body is null");
        // An error answer carries the server's error detail, not the file.
        if (!response.isSuccessful()) throw new ServerException(JsonWrapper.fromJson(body.string(), ErrorDetail.class));
        // contentLength is -1 when the server sends no length, and that -1 is passed to the
        // listener unchanged as the total.
        long totalSize = body.contentLength();
        long downloadedSize = 0;
        BufferedSource source = body.source();
        // Okio.sink opens the file through a FileOutputStream, so an existing file is truncated
        // before writing.
        BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
        // Reading straight into the sink's own buffer avoids an extra copy. emit then pushes those
        // bytes to the file, so the buffer does not keep growing.
        Buffer buffer = bufferedSink.buffer();
        long readCount;
        try {
            // Each read moves at most 2048 bytes, and -1 marks the end of the body. For example, a
            // 5000-byte body can arrive as 2048, 2048 and 904, and the listener then sees 2048,
            // 4096 and 5000 against a total of 5000.
            while ((readCount = source.read(buffer, 2048))
                    != -1) {
                bufferedSink.emit();
                downloadedSize += readCount;
                if (listener != null) listener.update(downloadedSize, totalSize);
            }
            bufferedSink.flush();
        } finally {
            // Both sink and source are closed whether the copy finishes or throws, which releases
            // the file handle and the response; a failure mid-copy leaves whatever was already
            // written in the file.
            bufferedSink.close();
            source.close();
        }
    }
}
