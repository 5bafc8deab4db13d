/*
 * Retrofit declaration of the account, sandbox and file endpoints, which ApiManager turns into a
 * client. Calls return Flowable through the RxJava2 adapter, except getMetadataList and mkdir.
 * Those two return Call, to be run with execute or enqueue. Bodies are sent as JSON by Gson unless
 * form-encoded. Non-success responses from a client built by ApiManager arrive as errors raised by
 * its error interceptor.
 */
package norravio.android.sdk;

import android.support.annotation.Nullable;

import io.reactivex.Flowable;

import norravio.android.sdk.module.CaptchaResponse;
import norravio.android.sdk.module.CreateSandboxInfo;
import norravio.android.sdk.module.LoginBody;
import norravio.android.sdk.module.Metadata;
import norravio.android.sdk.module.MetadataList;
import norravio.android.sdk.module.PathInternal;
import norravio.android.sdk.module.RegisterBody;
import norravio.android.sdk.module.RegisterPassCodeBody;
import norravio.android.sdk.module.RegisterPhoneBody;
import norravio.android.sdk.module.Sandbox;
import norravio.android.sdk.module.TencentCaptchaResponse;
import norravio.android.sdk.module.UserInfo;
import norravio.android.sdk.module.VerifyEmailBody;
import norravio.android.sdk.module.VerifyEmailResponse;
import norravio.android.sdk.module.VerifyResult;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface NorravioApi {

    /**
     * hasPreviewOnly=1 is always sent; the overload below appends start as a further parameter,
     * e.g. cmd/getUserInfoV2?hasPreviewOnly=1&start=20.
     */
    @GET("cmd/getUserInfoV2?hasPreviewOnly=1")
    Flowable<UserInfo> getUserInfoV2();

    @GET("cmd/getUserInfoV2?hasPreviewOnly=1")
    Flowable<UserInfo> getUserInfoV2(@Query("start") int start);

    @GET("cmd/getFallbackCaptchaV1")
    Flowable<CaptchaResponse> getFallbackCaptchaV1();

    @GET("/cmd/getCaptchaV1")
    Flowable<TencentCaptchaResponse> getTencentCaptchaResponse();

    @POST("cmd/loginV1")
    Flowable<VerifyResult> loginV1(@Body LoginBody loginBody);

    /**
     * Void means the response body is not read; only success or error is signalled.
     */
    @POST("cmd/sendTfSms")
    Flowable<Void> sendTfSms(@Body LoginBody loginBody);

    @POST("cmd/createSandboxV1")
    Flowable<Sandbox> createSandboxV1(@Body CreateSandboxInfo info);

    @GET
    Flowable<ResponseBody> download(@Url String url);

    @GET("mcmd/getFile")
    Flowable<ResponseBody> download(@Query("sndId") String sndId, @Query("sndMagic") String sndMagic,
                                    @Query("path") String path, @Query("version") String version);

    @POST("/mcmd/uploadFile")
    Flowable<Metadata> uploadFile(@Query("sndId") String sndId, @Query("sndMagic") String sndMagic,
                                  @Query("path") String path, @Body RequestBody requestBody);

    /**
     * Retrofit leaves out null query values, so etag and marker are sent only when non-null;
     * list=true is always sent.
     */
    @GET("mcmd/getMetaData?list=true")
    Call<MetadataList> getMetadataList(@Query("sndId") String sndId, @Query("sndMagic") String sndMagic,
                                       @Query("path") String path, @Nullable @Query("etag") String etag,
                                       @Nullable @Query("marker") String marker);

    @POST("/mcmd/mkdir")
    Call<Metadata> mkdir(@Query("sndId") String sndId, @Query("sndMagic") String sndMagic,
                         @Body PathInternal body);

    /**
     * Fields go in an application/x-www-form-urlencoded body instead of JSON; type=mobile_wx stays
     * fixed in the query.
     */
    @FormUrlEncoded
    @POST("3rdpartysso/binding?type=mobile_wx")
    Flowable<VerifyResult> bindWxSso(@Field("username") String username,
                                     @Field("password") String password,
                                     @Field("authid") String authId);

    @GET("3rdpartysso/verify?type=mobile_wx")
    Flowable<VerifyResult> verifyWxSso(@Query("code") String code);

    @GET("cmd/getSandboxDetailV1")
    Flowable<Sandbox> getSandboxDetailV1(@Query("sndId") String sndId, @Query("sndMagic") String sndMagic);

    @POST("cmd/verifyEmailV1")
    Flowable<VerifyEmailResponse> verifyEmailV1(@Body VerifyEmailBody verifyEmailBody);

    @POST("/cmd/sendVerifyRegPhoneMsgV1")
    Flowable<Void> sendVerifyRegisterPhoneMsg(@Body RegisterPhoneBody registerPhoneBody);

    @POST("/cmd/verifyRegPhoneV1")
    Flowable<Void> verifyRegisterPhone(@Body RegisterPassCodeBody passCodeBody);

    @POST("/cmd/signupV2")
    Flowable<VerifyResult> userRegister(@Body RegisterBody registerBody);
}
