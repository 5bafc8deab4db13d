/*
 * Collects a server address and credentials and tries them against that server with a one-off
 * NorravioApi client, returning the outcome to the caller as an activity result. onCreate fills in
 * the texts set through NorravioUtils.setWelcomeAdContent and prefills the address. The button
 * runs signIn, which checks the fields, builds the client, runs loginV1 on the io scheduler and
 * handles the answer on the main thread. The login subscription is kept so onDestroy can cancel
 * it.
 */
package norravio.android.sdk.ui.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import norravio.android.cad.R;
import norravio.android.sdk.ApiManager;
import norravio.android.sdk.NorravioApi;
import norravio.android.sdk.module.LoginBody;
import norravio.android.sdk.util.NorravioUtils;

/**
 * The sign-in screen: the welcome texts, then server address (filled from the url given), user
 * name and password. A good sign-in finishes with RESULT_OK and the user name, auth token and the
 * server address used (ending in "/"); an empty field or a refused sign-in shows a toast and stays.
 */
public class WelcomeActivity extends AppCompatActivity {
    /**
     * Keys of the RESULT_OK intent, public so the caller can read them.
     */
    public static final String EXTRA_USERNAME = "extra.USERNAME";
    public static final String EXTRA_AUTH_TOKEN = "extra.AUTH_TOKEN";
    public static final String EXTRA_SERVER_URL = "extra.SERVER_URL";
    /**
     * Private: set only through makeIntent and read once in onCreate.
     */
    private static final String EXTRA_URL = "extra.URL";

    private EditText serverEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button signInButton;
    /**
     * The login in flight, if any; replaced by each sign-in that reaches the request.
     */
    private Disposable loginDisposable;

    /**
     * Meant for startActivityForResult: the answer comes back under the EXTRA_USERNAME,
     * EXTRA_AUTH_TOKEN and EXTRA_SERVER_URL keys.
     */
    public static Intent makeIntent(Context context, String url) {
        return new Intent(context, WelcomeActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_welcome);
        ((TextView) findViewById(R.id.sdk_welcome_title)).setText(NorravioUtils.getWelcomeAdTitle());
        LinearLayout contents = findViewById(R.id.sdk_welcome_contents);
        for (String content : NorravioUtils.getWelcomeAdContents()) {
            TextView text = new TextView(this);
            text.setText(content);
            // setPadding takes pixels, so the gap is 4 px on every screen density.
            text.setPadding(0, 4, 0, 4);
            contents.addView(text);
        }
        serverEdit = findViewById(R.id.sdk_welcome_server);
        usernameEdit = findViewById(R.id.sdk_welcome_username);
        passwordEdit = findViewById(R.id.sdk_welcome_password);
        signInButton = findViewById(R.id.sdk_welcome_sign_in);
        // A missing url leaves the field empty, since TextView shows null as empty text.
        serverEdit.setText(getIntent().getStringExtra(EXTRA_URL));
        signInButton.setOnClickListener(v -> signIn());
    }

    private void signIn() {
        String server = serverEdit.getText().toString().trim();
        String username = usernameEdit.getText().toString().trim();
        // Not trimmed: leading and trailing spaces count as part of the password.
        String password = passwordEdit.getText().toString();
        if (server.isEmpty() || username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.sdk_welcome_empty_field, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!server.endsWith("/")) server += "/";
        // A final copy, since the lambdas below cannot capture the reassigned server.
        final String serverUrl = server;

        // ApiManager keeps the first client it builds: drop the app's one to build ours for this
        // server, then drop ours at once so the app's next client uses its saved server and token.
        ApiManager.forceReleaseNorravioApi();
        NorravioApi api;
        try {
            api = ApiManager.getNorravioAPI(serverUrl, "");
        } catch (IllegalArgumentException e) { // Retrofit refuses an address it cannot parse
            showFailure(e);
            return;
        }
        ApiManager.forceReleaseNorravioApi();

        // Blocks a second tap while the request runs; only the error path enables it again,
        // because success finishes the screen.
        signInButton.setEnabled(false);
        loginDisposable = api.loginV1(new LoginBody(username, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The trimmed user name is returned, not the raw field text.
                    setResult(RESULT_OK, new Intent()
                            .putExtra(EXTRA_USERNAME, username)
                            .putExtra(EXTRA_AUTH_TOKEN, result.getToken())
                            .putExtra(EXTRA_SERVER_URL, serverUrl));
                    finish();
                }, e -> {
                    signInButton.setEnabled(true);
                    showFailure(e);
                });
    }

    /** A ServerException's message is the server's error message. */
    private void showFailure(Throwable e) {
        // Without a message, toString still gives at least the exception's class name.
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        Toast.makeText(this, getString(R.string.sdk_welcome_login_failed, message), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the callbacks, so no toast or setResult runs on a destroyed activity.
        if (loginDisposable != null) loginDisposable.dispose();
        super.onDestroy();
    }
}
