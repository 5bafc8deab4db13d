/*
 * Builds and caches one client per remote interface in static fields shared by the whole process.
 * The two Retrofit interfaces come from createServiceWithBaseUrl, which builds a fresh
 * OkHttpClient. That client's interceptors add language, user-agent and authorization headers, and
 * turn unsuccessful responses into ServerException. The blocking download client is built directly
 * from the same header values instead. A cached client keeps the base URL and token it was built
 * with until a forceRelease method clears it.
 */
package norravio.android.sdk;

import android.support.annotation.NonNull;

import java.io.IOException;

import norravio.android.sdk.api.NorravioDownloadFileApiImpl;
import norravio.android.sdk.exception.ServerException;
import norravio.android.sdk.internal.HttpConfig;
import norravio.android.sdk.module.ErrorDetail;
import norravio.android.sdk.util.JsonWrapper;
import norravio.android.sdk.util.Preconditions;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    /**
     * Holds the Retrofit builder from the latest createServiceWithBaseUrl call; each call replaces
     * it.
     */
    private static Retrofit.Builder builder;
    /**
     * Lazily built clients; each stays set until its forceRelease method puts it back to null.
     */
    private static NorravioApi sNorravioAPI;
    private static NorravioFileApi sNorravioFileApi;
    private static NorravioDownloadFileApi sNorravioDownloadFileApi;



    /**
     * Every call builds its own OkHttpClient, so each service gets separate interceptor instances
     * carrying the token passed here. OkHttp runs application interceptors in the order added:
     * logging, headers, error mapping, then authorization. So the error interceptor wraps a
     * request that already carries the token.
     */
    private static <T> T createServiceWithBaseUrl(Class<T> serviceClass, String baseUrl, String authToken) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(new HeadersInterceptor(HttpConfig.getAcceptLanguage(), HttpConfig.getUserAgent()))
                .addInterceptor(new ApiErrorInterceptor());

        okHttpClientBuilder.addInterceptor(new AuthenticationInterceptor(authToken));

        // Retrofit rejects a baseUrl that does not end with "/"; the converter serializes bodies
        // as JSON with Gson, and the call adapter allows Flowable return types.
        builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        Retrofit adapter = builder.build();

        return adapter.create(serviceClass);
    }

    /**
     * The arguments matter only when no instance is cached: after a call with token A, a later
     * call with token B still returns the client sending A, until forceReleaseNorravioApi runs.
     */
    public static NorravioApi getNorravioAPI(@NonNull String baseUrl, @NonNull String token) {
        Preconditions.checkNotNull(baseUrl);
        Preconditions.checkNotNull(token);
        // The unlocked check skips locking once the client exists; the recheck under the class
        // lock stops two threads that both saw null from each building one.
        if(sNorravioAPI == null){
            synchronized (ApiManager.class) {
                if(sNorravioAPI == null) {
                    sNorravioAPI = createServiceWithBaseUrl(NorravioApi.class, baseUrl, token);
                }
            }
        }
        return sNorravioAPI;
    }


    public static NorravioFileApi getNorravioFileApi(@NonNull String baseUrl, @NonNull String token) {
        Preconditions.checkNotNull(baseUrl);
        Preconditions.checkNotNull(token);
        if(sNorravioFileApi == null) {
            synchronized (ApiManager.class) {
                if(sNorravioFileApi == null) {
                    sNorravioFileApi = createServiceWithBaseUrl(NorravioFileApi.class, baseUrl, token);
                }
            }
        }
        return sNorravioFileApi;
    }

    /**
     * Not a Retrofit service: the implementation receives the base URL, token and both header
     * values directly rather than these interceptors.
     */
    public static NorravioDownloadFileApi getNorravioDownloadApi(@NonNull String baseUrl, @NonNull String token) {
        Preconditions.checkNotNull(baseUrl);
        Preconditions.checkNotNull(token);
        if(sNorravioDownloadFileApi == null) {
            synchronized (ApiManager.class) {
                if(sNorravioDownloadFileApi == null) {
                    sNorravioDownloadFileApi = new NorravioDownloadFileApiImpl(baseUrl, token,
                            HttpConfig.getAcceptLanguage(), HttpConfig.getUserAgent());
                }
            }
        }
        return sNorravioDownloadFileApi;
    }

    /**
     * Only drops the cached reference; the next getNorravioAPI call builds a new client from the
     * arguments it is given.
     */
    public static void forceReleaseNorravioApi() {
        sNorravioAPI = null;
    }

    /**
     * Clears the instance returned by getNorravioFileApi, which serves both download and upload.
     */
    public static void forceReleaseNorravioUploadFileApi() {
        sNorravioFileApi = null;
    }

    public static void forceReleaseNorravioDownloadFileApi() {
        sNorravioDownloadFileApi = null;
    }

    /**
     * Clears all three cached clients, so each getter's next call rebuilds from its own arguments.
     */
    public static void forceReleaseApis() {
        ApiManager.forceReleaseNorravioApi();
        ApiManager.forceReleaseNorravioUploadFileApi();
        ApiManager.forceReleaseNorravioDownloadFileApi();
    }

    private static class HeadersInterceptor implements Interceptor {
        private @NonNull String acceptLanguage;

        private @NonNull String userAgent;

        private HeadersInterceptor(@NonNull String acceptLanguage,
                                   @NonNull String userAgent) {
            this.acceptLanguage = Preconditions.checkNotNull(acceptLanguage);
            this.userAgent = Preconditions.checkNotNull(userAgent);
        }

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request original = chain.request();
            // header() replaces any existing value while addHeader() appends, so both Content-Type
            // values are added next to any already present; method and body are copied unchanged.
            Request.Builder builder = original.newBuilder()
                    .header("Accept-Language", this.acceptLanguage)
                    .header("User-Agent", this.userAgent)
                    .addHeader("Content-Type", "application/json;charset=utf-8")
                    .addHeader("Content-Type", "application/octet-stream")
                    .method(original.method(), original.body());

            Request request = builder.build();
            return chain.proceed(request);
        }
    }

    private static class AuthenticationInterceptor implements Interceptor {

        private String authToken;

        private AuthenticationInterceptor(String token) {
            this.authToken = token;
        }

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request original = chain.request();

            // Sets Authorization to the token exactly as given, replacing any value already on the
            // request.
            Request.Builder builder = original.newBuilder()
                    .header("Authorization", authToken);

            Request request = builder.build();
            return chain.proceed(request);
        }
    }

    private static class ApiErrorInterceptor implements Interceptor {

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            // Proceeds down the chain first, so it inspects the final response produced after the
            // auth interceptor and the network call.
            Response response = chain.proceed(chain.request());
            // isSuccessful covers status codes 200 to 299; anything else, such as a 401, is parsed
            // as an error.
            if (response.isSuccessful()) {
                return response;
            } else {
                ResponseBody body = response.body();
                // A failed response with no body raises NullPointerException instead of
                // ServerException.
                if (body == null) {
                    throw new NullPointerException("Response body is null");
                }
                // body.string() reads the whole body and closes it; the parsed ErrorDetail reaches
                // the caller inside ServerException.
                ErrorDetail error = JsonWrapper.fromJson(body.string(), ErrorDetail.class);
                throw new ServerException(error);
            }
        }
    }
}
