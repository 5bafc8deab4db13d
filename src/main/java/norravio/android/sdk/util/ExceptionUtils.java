/*
 * Turns a failure into a short toast on the Application context, preferring the server's own error
 * text over the exception message.
 */
package norravio.android.sdk.util;

import android.app.Application;
import android.widget.Toast;

import norravio.android.sdk.exception.ServerException;

/**
 * Shows an error to the user. Call on the main thread.
 */
public class ExceptionUtils {

    /**
     * Toasts getString(resId, message): the server's error message for a ServerException, else
     * e.getMessage(). The resId string takes one %s.
     */
    public static void handleException(Throwable e, int resId) {
        String message = e.getMessage();
        // Falls back to e.getMessage() when the ServerException carries no error detail.
        if (e instanceof ServerException && ((ServerException) e).getErrorDetail() != null) {
            message = ((ServerException) e).getErrorDetail().getMessage();
        }
        // Needs NorravioUtils.init to have run; the Application context lets this work with no
        // Activity at hand.
        Application app = NorravioUtils.getApp();
        Toast.makeText(app, app.getString(resId, message), Toast.LENGTH_SHORT).show();
    }
}
