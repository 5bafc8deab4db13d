/*
 * Stand-in for the third-party customer-service chat screen (an outside SDK that cannot be had).
 * A plain screen that says the chat is not available in this build; startFeedback opens it.
 */
package norravio.android.sdk.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import norravio.android.cad.R;

public class SobotMainActivity extends Activity {

    public static void startFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, SobotMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.sdk_feedback_unavailable);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }
}
