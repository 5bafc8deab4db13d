/*
 * String constants shared across the SDK: the account type, token result and token type names with
 * their display labels, argument and account-manager key names, web page addresses, and an empty
 * string. Being interface fields, they are implicitly public, static and final.
 */
package norravio.android.sdk;

public interface Constants {

    String NORRAVIO_ACCOUNT_TYPE = "norravio.android";
    String AUTHTOKEN_RESULT_SUCCEED = "authtoken result succeed";
    String AUTHTOKEN_RESULT_FAILED = "authtoken result failed";

    String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an Norravio account";
    String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an Norravio account";

    String WX_APP_ID = "YOUR_WX_APP_ID";

    String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_NEW_ACCOUNT";
    String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    String ARG_AUTH_TYPE = "AUTH_TYPE";
    String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";

    String KEY_ACCOUNT_MANAGER_SERVER_URI = "key.ACCOUNT_MANAGER_SERVER_URI";
    String KEY_ACCOUNT_MANAGER_USER_NAME = "key.ACCOUNT_MANAGER_USER_NAME";

    /**
     * The reset-password and help pages below sit under this same site root.
     */
    String NORRAVIO_WEB_SITE_HOME = "https://www.cloud-drive.example/";

    String URL_RESET_PASSWORD = "https://www.cloud-drive.example/d/forget_pwd";

    String URL_NOT_RECEIVE_CODE = "http://www.cloud-drive.example/s/help/?p=2936";

    String EMPTY_STRING = "";
}
