/*
 * Carries a single token field, exposed read-only through getToken.
 */
package norravio.android.sdk.module;

/**
 * Answer of a successful sign-in: the auth token.
 */
public class VerifyResult {
    private String token;

    public String getToken() {
        return token;
    }
}
