/*
 * Stores the signed-in user's name and token, a per-login machine name, the server base URL, the
 * profile, a few boolean settings, a crash report and a samples flag in one private
 * SharedPreferences file. init must run once with any Context before getInstance, which otherwise
 * throws; only the application context is kept. Most writes use apply, so they return before the
 * data reaches disk. When a key is missing, the getters return defaults: empty strings, a fixed
 * base URL, or a per-setting boolean.
 */
package norravio.android.cad.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import norravio.android.sdk.module.UserInfo;
import norravio.android.sdk.util.JsonWrapper;
import norravio.android.sdk.util.StringUtils;

import static norravio.android.sdk.util.Preconditions.checkArgument;
import static norravio.android.sdk.util.Preconditions.checkNotNull;

public class UserInfoRepository {

    private SharedPreferences mSharedPreferences;
    private static UserInfoRepository instance;

    /**
     * Calls after the first are ignored, whatever context they pass.
     */
    public static void init(Context context) {
        if (instance == null)
            instance = new UserInfoRepository(context.getApplicationContext());
    }

    public static UserInfoRepository getInstance() {
        if (instance != null)
            return instance;
        else
            throw new RuntimeException("You need init UserInfoRepository first!");
    }

    /**
     * True when either value is empty or was never stored, so both must be saved together, as
     * saveUsernameAndToken does.
     */
    public boolean needLogin() {
        return getUsername().isEmpty() || getToken().isEmpty();
    }

    private UserInfoRepository(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Both arguments must be non-empty or checkArgument rejects the call before anything is
     * written. Each value is then stored with its own apply. Each successful call stores a new
     * machine name made from a fresh random UUID.
     */
    public void saveUsernameAndToken(String username, String token) {
        checkArgument(StringUtils.isNotEmpty(username));
        checkArgument(StringUtils.isNotEmpty(token));
        saveUsername(username);
        saveToken(token);
        saveMachineName(StringUtils.uuidToString(UUID.randomUUID()));
    }

    private void saveUsername(String username) {
        mSharedPreferences.edit().putString(KEY_USERNAME, username).apply();
    }

    public String getUsername() {
        return mSharedPreferences.getString(KEY_USERNAME, "");
    }

    private void saveToken(String token) {
        mSharedPreferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getToken() {
        return mSharedPreferences.getString(KEY_TOKEN, "");
    }

    private void saveMachineName(String machineName) {
        checkNotNull(machineName);
        mSharedPreferences.edit().putString(KEY_MACHINE_NAME, machineName).apply();
    }

    public String getMachineName() {
        return mSharedPreferences.getString(KEY_MACHINE_NAME, "");
    }

    public void saveBaseUrl(String baseUrl) {
        mSharedPreferences.edit().putString(KEY_BASE_URL, baseUrl).apply();
    }

    public String getBaseUrl() {
        // Used whenever no base URL has been saved, including after removeAll.
        return mSharedPreferences.getString(KEY_BASE_URL, "https://app.filecloud.example");
    }

    public void saveUserInfo(UserInfo userInfo) {
        checkNotNull(userInfo);
        String data = JsonWrapper.toJson(userInfo);
        mSharedPreferences.edit().putString(KEY_USER_INFO, data).apply();
    }

    /**
     * Returns null when no profile is stored, for example after removeAll. Otherwise the stored
     * JSON is parsed back into a UserInfo.
     */
    public UserInfo getUserInfo() {
        String userInfoData = mSharedPreferences.getString(KEY_USER_INFO, "");
        if (!userInfoData.equals("")) {
            return JsonWrapper.fromJson(userInfoData, UserInfo.class);
        } else {
            return null;
        }
    }

    public void saveAutoUpload(boolean isAutoUpload) {
        mSharedPreferences.edit().putBoolean(KEY_AUTO_UPLOAD, isAutoUpload).apply();
    }

    public boolean isAutoUpload() {
        // Automatic upload defaults to on, while the other boolean settings here default to off.
        return mSharedPreferences.getBoolean(KEY_AUTO_UPLOAD, true);
    }

    public void saveOnlyWiFi(boolean isOnlyWiFi) {
        mSharedPreferences.edit().putBoolean(KEY_ONLY_WIFI, isOnlyWiFi).apply();
    }

    public boolean isOnlyWiFi() {
        return mSharedPreferences.getBoolean(KEY_ONLY_WIFI, false);
    }

    public void saveUseFlash(boolean useFlash) {
        mSharedPreferences.edit().putBoolean(KEY_USE_FLASH, useFlash).apply();
    }

    public boolean isUseFlash() {
        return mSharedPreferences.getBoolean(KEY_USE_FLASH, false);
    }

    public void saveCrashReport(CrashReport crashReport) {
        // Written at once: the crash handler ends the process right after.
        mSharedPreferences.edit().putString(KEY_CRASH_REPORT, JsonWrapper.toJson(crashReport)).commit();
    }

    public CrashReport getCrashReport() {
        return JsonWrapper.fromJson(mSharedPreferences.getString(KEY_CRASH_REPORT, ""), CrashReport.class);
    }

    /**
     * Clears every key, including the base URL and the samples flag. Afterwards needLogin returns
     * true and getBaseUrl falls back to its default.
     */
    public void removeAll(){
        mSharedPreferences.edit().clear().apply();
    }

    public void setHasShownSamples(boolean hasShownSamples) {
        mSharedPreferences.edit().putBoolean(KEY_HAS_SHOWN_SAMPLE, hasShownSamples).apply();
    }

    public boolean hasShownSamples() {
        return mSharedPreferences.getBoolean(KEY_HAS_SHOWN_SAMPLE, false);
    }

    /**
     * These strings are the keys already stored on devices; renaming one makes the old value
     * unreachable. For example, the flash setting lives under "key.FLASH_MODE", not a name
     * matching the constant.
     */
    private static final String SP_NAME = "preference.USER_INFO";
    private static final String KEY_USERNAME = "key.USERNAME";
    private static final String KEY_TOKEN = "key.TOKEN";
    private static final String KEY_MACHINE_NAME = "key.MACHINE_NAME";
    private static final String KEY_BASE_URL = "key.BASE_URL";

    private static final String KEY_USER_INFO = "key.USER_INFO";
    private static final String KEY_AUTO_UPLOAD = "key.AUTO_UPLOAD";
    private static final String KEY_ONLY_WIFI = "key.ONLY_WIFI";
    private static final String KEY_USE_FLASH = "key.FLASH_MODE";
    private static final String KEY_CRASH_REPORT = "key.CRASH_REPORT";
    private static final String KEY_HAS_SHOWN_SAMPLE = "key.HAS_SHOWN_SAMPLE";
}
