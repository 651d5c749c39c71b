/*
 * Opens a platform web page for one account task and shows, above it, the email to sign in with.
 * The "whichSetting" extra chooses both the URL and a text suffix appended to the "email" extra.
 * The WebViewClient shows the progress bar while each page loads and hides it when loading ends.
 * onDestroy clears the cache and drops the WebView reference.
 */
package com.melribex.viscoop.activity.settings.hubSettings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;

public class YoutubeSettingWebViewActivity extends AppCompatActivity {

    private TextView emailText;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_setting_webview_activity);

        setupWidgets();
    }

    private void setupWidgets() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailText = findViewById(R.id.emailText);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);

        // Same view settings as the sign-in web view but without a custom user agent, so the
        // WebView default is sent.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
            }
        });

        Intent intent = getIntent();

        String url = "";
        String email = intent.getExtras().getString("email");

        // A switch on a String throws if the extra is missing. An unmatched value leaves url empty
        // and the email without a suffix. If "email" is missing, email is null, and += produces
        // text starting with "null".
        switch (intent.getExtras().getString("whichSetting")) {
            case "makeChannel":

                email += getString(R.string.hub_api_text11);
                url = "https://www.youtube.com/create_channel";
                break;

            case "streamingService":

                email += getString(R.string.hub_api_text12);
                url = "https://www.youtube.com/live_dashboard_splash";
                break;

            // Sent by YoutubeSettingActivity's open row. This case uses a literal text suffix
            // instead of a string resource.
            case "channelOpened":

                email += " 주소로 로그인 후 채널을 공개해 주세요";
                url = "https://www.youtube.com/features";
                break;
        }

        emailText.setText(email);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache, loads about:blank to stop the current page, and nulls the field so a
        // second call does nothing.
        if (webView != null) {
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView = null;
        }
    }
}
