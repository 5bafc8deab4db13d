package norravio.android.sdk.module;

/**
 * Answer type of NorravioApi.getFallbackCaptchaV1 (SignUpInfo uses its class loader). No member is
 * read or set, so it holds none.
 */
public class CaptchaResponse {
}
