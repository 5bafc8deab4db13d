/*
 * Shows one web page: startActivity packs the url and title as extras, and onCreate reads them
 * back. The title goes to the action bar and the url is loaded once, with later navigation left to
 * the WebView.
 */
package norravio.android.sdk.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import norravio.android.cad.R;

/**
 * A web page screen: the title in the action bar and a WebView loading the url. Links open in the
 * same WebView.
 */
public class H5Activity extends AppCompatActivity {
    private static final String EXTRA_URL = "extra.URL";
    private static final String EXTRA_TITLE = "extra.TITLE";

    /**
     * Adds no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
     */
    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, H5Activity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_h5);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = findViewById(R.id.sdk_h5_web_view);
        // The pages (policy texts, the cancellation form) need JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, link taps are handed to another app; a default client keeps
        // them in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
