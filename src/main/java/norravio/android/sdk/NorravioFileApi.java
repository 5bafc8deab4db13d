package norravio.android.sdk;

import io.reactivex.Flowable;

import norravio.android.sdk.module.Metadata;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The same getFile and uploadFile endpoints as in NorravioApi. The upload path starts with "/", so
 * it resolves from the host root rather than from baseUrl.
 */
public interface NorravioFileApi {

    @GET("mcmd/getFile")
    Flowable<ResponseBody> download(@Query("sndId") String sndId, @Query("sndMagic") String sndMagic,
                                    @Query("path") String path, @Query("version") String version);

    @POST("/mcmd/uploadFile")
    Flowable<Metadata> uploadFile(@Query("sndId") String sndId, @Query("sndMagic") String sndMagic,
                                  @Query("path") String path, @Body RequestBody requestBody);

}
