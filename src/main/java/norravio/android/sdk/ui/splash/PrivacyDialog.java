/*
 * A non-cancelable consent fragment, created through newInstance, whose arguments carry the app
 * name into the message text. The agree button is the only path that writes the consent through
 * SPManager. From then on, SPManager.isShowSplashPrivacy reports false on every later start. The
 * caller's click listener runs after that write and the dismiss.
 */
package norravio.android.sdk.ui.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import norravio.android.cad.R;
import norravio.android.sdk.util.SPManager;

/**
 * The privacy prompt shown on first start. Agree stores the consent, dismisses and then calls the
 * agree listener with the button; disagree only dismisses. Back and outside taps do not close it.
 * The listener is not kept across a re-creation: the caller sets it again on the found instance.
 */
public class PrivacyDialog extends AppCompatDialogFragment {
    private static final String ARG_APP_NAME = "arg.APP_NAME";

    private View.OnClickListener onAgreeClick;

    /**
     * The fragment manager restores arguments after a re-creation, so the app name survives where
     * the listener does not. onCreateView reads them without a check, so the dialog must be
     * created here.
     */
    public static PrivacyDialog newInstance(String appName) {
        PrivacyDialog dialog = new PrivacyDialog();
        Bundle args = new Bundle();
        args.putString(ARG_APP_NAME, appName);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns this, so it chains onto newInstance.
     */
    public PrivacyDialog setOnAgreeClick(View.OnClickListener listener) {
        onAgreeClick = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_dialog_privacy, container, false);
        TextView message = view.findViewById(R.id.sdk_privacy_message);
        message.setText(getString(R.string.sdk_privacy_message, getArguments().getString(ARG_APP_NAME)));
        view.findViewById(R.id.sdk_privacy_agree).setOnClickListener(v -> {
            // Written before the listener runs, so a listener that checks
            // SPManager.isShowSplashPrivacy already sees false.
            SPManager.INSTANCE.setShowSplashPrivacy(false);
            dismiss();
            // With no listener, as after a re-creation, agree still saves and closes.
            if (onAgreeClick != null) onAgreeClick.onClick(v);
        });
        // The consent stays unset, so the prompt comes back on the next tap or start.
        view.findViewById(R.id.sdk_privacy_disagree).setOnClickListener(v -> dismiss());
        return view;
    }
}
