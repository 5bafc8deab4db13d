/*
 * Shared string constants: the service base address, an account cancellation form address, an
 * empty string and a feedback mail address.
 */
package norravio.android.cad.base;

public class Constants {
    public static final String BASE_URL = "https://app.filebox.example";
    public static final String ACCOUNT_CANCELLATION_URL = "https://workspace.filebox.example/inbox/collect/00000000000000000000000000000000/submitv2";
    public static final String EMPTY_STRING = "";
    public static final String FEEDBACK_EMAIL_ADDRESS = "android.feedback@filebox.example";
}
