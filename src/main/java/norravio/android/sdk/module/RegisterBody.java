package norravio.android.sdk.module;

/**
 * Request body of NorravioApi.userRegister. No member is read or set, so it holds none.
 */
public class RegisterBody {
}
