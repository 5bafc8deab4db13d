/*
 * Shows toasts, snackbars and a single download progress dialog. Toasts use the application
 * context taken from App.context when the class is loaded, so App.context must already be set by
 * then. Snackbar methods do nothing when the view is null. The progress dialog lives in one static
 * field shared by all callers: showProgressDialog creates it or updates it, and hideProgressDialog
 * dismisses it.
 */
package norravio.android.cad.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

import norravio.android.cad.App;
import norravio.android.cad.R;

public class UiUtils {
    private static final String TAG = "UiUtils";

    @SuppressLint("StaticFieldLeak")
    private static Context context = App.context;
    private static ProgressDialog dialog;

    public static void showSnack(View view, int resId) {
        if (view != null) {
            Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
        }
    }
    public static void showToast(int resId){
        Toast.makeText(context,resId,Toast.LENGTH_SHORT).show();
    }
    /**
     * The resource string is used as a format pattern with error as its one argument. For example,
     * a pattern "Failed: %s" with "timeout" shows "Failed: timeout".
     */
    public static void showErrorToast(int resId, String error){
        String format = String.format(Locale.getDefault(), context.getString(resId), error);
        showToast(format);
    }

    public static void showToast(String str){
        Toast.makeText(context,str,Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(int resId){
        Toast.makeText(context,resId,Toast.LENGTH_LONG).show();
    }
    public static void showLongToast(String str){
        Toast.makeText(context,str,Toast.LENGTH_LONG).show();
    }
    public static void showSnack(View view, String str) {
        if (view != null) {
            Snackbar.make(view, str, Snackbar.LENGTH_SHORT).show();
        }
    }

    public static void showSnackLong(View view, int resId) {
        if (view != null) {
            Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Same as the plain long snackbar, plus an action button whose text comes from actionResId and
     * whose click goes to listener.
     */
    public static void showSnackLong(View view, int resId, int actionResId, View.OnClickListener listener) {
        if (view != null) {
            Snackbar.make(view, resId, Snackbar.LENGTH_LONG).setAction(actionResId, listener).show();
        }
    }

    public static void showSnackLong(View view, String str, int actionStrId, View.OnClickListener listener) {
        if (view != null) {
            Snackbar.make(view, str, Snackbar.LENGTH_LONG).setAction(actionStrId, listener).show();
        }
    }

    public static void showSnack(View view, int resId, int actionResId, View.OnClickListener listener) {
        if (view != null) {
            Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).setAction(actionResId, listener).show();
        }
    }

    public static void showSnack(View view, String str, int actionStrId, View.OnClickListener listener) {
        if (view != null) {
            Snackbar.make(view, str, Snackbar.LENGTH_SHORT).setAction(actionStrId, listener).show();
        }
    }

    public static void showSnackLong(View view, String str) {
        if (view != null) {
            Snackbar.make(view, str, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * While no dialog is showing, a new one is made with this context and cancel listener (a
     * dismissed or cancelled one may belong to a closed activity). Later calls update its percent.
     */
    public static void showProgressDialog(Context context, int progress, DialogInterface.OnCancelListener onCancelListener) {
        if (context == null) return;
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(context);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setCanceledOnTouchOutside(false);
        }
        // The downloading_file resource is formatted with the progress value, so it must hold a
        // placeholder for an int.
        String message = String.format(Locale.getDefault(), context.getString(R.string.downloading_file), progress);
        dialog.setMessage(message);
        // Calling show on a dialog that is already visible only updates its message. If the
        // context's window is gone, show throws BadTokenException, which is caught so that a late
        // progress update does not crash the app.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog; the next showProgressDialog makes a new one.
     */
    public static void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
