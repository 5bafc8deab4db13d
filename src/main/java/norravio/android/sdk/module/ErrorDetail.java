/*
 * Has only getters, so its fields are filled by deserializing the error body.
 */
package norravio.android.sdk.module;

/**
 * JSON body of an error response: a code and a readable message.
 */
public class ErrorDetail {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
