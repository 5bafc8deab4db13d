/*
 * Static factory for API clients and repositories. Each API getter reads the base URL and the
 * credentials from the UserInfoRepository singleton at call time, so a client reflects whatever is
 * stored at that moment. Nothing is cached here.
 */
package norravio.android.cad;

import norravio.android.cad.base.Constants;
import norravio.android.cad.data.UserInfoRepository;
import norravio.android.cad.ui.norravio.NorravioFilesRepository;
import norravio.android.sdk.ApiManager;
import norravio.android.sdk.NorravioApi;
import norravio.android.sdk.NorravioFileApi;
import norravio.android.sdk.NorravioDownloadFileApi;
import norravio.android.sdk.internal.HttpConfig;
import norravio.android.sdk.util.StringUtils;

public class Injection {

    public static NorravioApi provideNorravioAPI() {
        UserInfoRepository userInfoRepository = provideUserInfoRepository();
        return ApiManager
                .getNorravioAPI(userInfoRepository.getBaseUrl(), provideAuthToken());
    }

    public static NorravioFileApi provideNorravioFileAPI() {
        UserInfoRepository userInfoRepository = provideUserInfoRepository();
        return ApiManager
                .getNorravioFileApi(userInfoRepository.getBaseUrl(), provideAuthToken());
    }

    public static NorravioDownloadFileApi provideNorravioDownloadAPI() {
        UserInfoRepository userInfoRepository = provideUserInfoRepository();
        return ApiManager
                .getNorravioDownloadApi(userInfoRepository.getBaseUrl(), provideAuthToken());
    }

    /**
     * All three values must pass StringUtils.isNotEmpty. For example, a stored username and token
     * with an empty machine name fall through to Constants.EMPTY_STRING, and
     * HttpConfig.getAuthorization is not called.
     */
    private static String provideAuthToken() {
        UserInfoRepository userInfoRepository = provideUserInfoRepository();
        String username = userInfoRepository.getUsername();
        String deviceID = userInfoRepository.getMachineName();
        String token = userInfoRepository.getToken();
        if (StringUtils.isNotEmpty(username)
                && StringUtils.isNotEmpty(deviceID)
                && StringUtils.isNotEmpty(token)) {
            return HttpConfig.getAuthorization(username, deviceID, token);
        }

        return Constants.EMPTY_STRING;
    }

    public static UserInfoRepository provideUserInfoRepository() {
        return UserInfoRepository.getInstance();
    }

    /**
     * Returns a new repository on each call, holding freshly built general and download clients.
     * The file API is not passed in.
     */
    public static NorravioFilesRepository provideNorravioFilesRepository() {
        return new NorravioFilesRepository(provideNorravioAPI(), provideNorravioDownloadAPI());
    }
}
