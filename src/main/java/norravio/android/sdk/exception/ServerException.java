/*
 * Carries the parsed error body as an IOException, the exception type an OkHttp interceptor may
 * throw.
 */
package norravio.android.sdk.exception;

import java.io.IOException;

import norravio.android.sdk.module.ErrorDetail;

/**
 * An error response of the server (thrown by ApiManager's interceptor); the message is the
 * detail's message. The detail is null when the error body was empty.
 */
public class ServerException extends IOException {
    private final ErrorDetail errorDetail;

    public ServerException(ErrorDetail errorDetail) {
        // A null detail gives a null message.
        super(errorDetail == null ? null : errorDetail.getMessage());
        this.errorDetail = errorDetail;
    }

    public ErrorDetail getErrorDetail() {
        return errorDetail;
    }
}
