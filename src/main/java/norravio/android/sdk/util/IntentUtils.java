/*
 * Builds, but does not start, a send-mail intent from plain strings and an optional file.
 */
package norravio.android.sdk.util;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * Builders of intents for other apps.
 */
public class IntentUtils {

    /**
     * An e-mail to one address; the attachment, when given, goes as a file Uri (App turns off the
     * StrictMode check that would refuse it).
     */
    public static Intent makeSendMailIntent(String to, String subject, String body, @Nullable File attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type is the usual way to offer only mail apps for ACTION_SEND.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL expects a String array, even for a single recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        }
        return intent;
    }
}
