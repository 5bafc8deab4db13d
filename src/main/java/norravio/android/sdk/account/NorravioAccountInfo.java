/*
 * An immutable value made by NorravioAccountUtils.getNorravioAccountInfo. Every field is set once
 * in the constructor and only read through the getters.
 */
package norravio.android.sdk.account;

/**
 * What an Android account of the cloud drive holds: user name, auth token and server address.
 * Any of them may be null.
 */
public class NorravioAccountInfo {
    private final String userName;
    private final String authToken;
    private final String serverPath;

    public NorravioAccountInfo(String userName, String authToken, String serverPath) {
        this.userName = userName;
        this.authToken = authToken;
        this.serverPath = serverPath;
    }

    public String getUserName() {
        return userName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getServerPath() {
        return serverPath;
    }
}
