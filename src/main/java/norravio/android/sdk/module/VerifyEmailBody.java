package norravio.android.sdk.module;

/**
 * Request body of NorravioApi.verifyEmailV1. No member is read or set, so it holds none.
 */
public class VerifyEmailBody {
}
