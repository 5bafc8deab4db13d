/*
 * Has no getters; its two fields are read only when it is serialized into the request.
 */
package norravio.android.sdk.module;

/**
 * Request body of cmd/loginV1.
 */
public class LoginBody {
    private String username;
    private String password;

    public LoginBody(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
