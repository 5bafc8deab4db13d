/*
 * Pairs a phone number with a code; both fields are set only by the constructor.
 */
package norravio.android.sdk.module;

public class RegisterPassCodeBody {
    private String phone;
    private String code;

    public RegisterPassCodeBody(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
