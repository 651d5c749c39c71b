/*
 * Opens a web sign-in flow that links an external platform account, and closes itself when the
 * flow lands back on the service home page. The intent's "whichPlatform" extra chooses between two
 * auth URLs. The WebViewClient shows the progress bar while a page loads and hides it when loading
 * ends. onDestroy tears the WebView down.
 */
package com.melribex.viscoop.activity.settings.hubSettings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;

public class YoutubeRegWebViewActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_reg_webview);

        setupWidgets();
    }

    private void setupWidgets() {

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        // JavaScript is enabled, and a fixed user-agent string replaces the WebView default for
        // every request this view makes.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 Google");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // onPageStarted fires for every navigation, including each redirect of the auth
                // flow, so the progress bar reappears on every hop and the URL check below sees
                // each one.
                progressBar.setVisibility(View.VISIBLE);

                System.out.println("onPageStarted " + url);

                // Landing back on the service home page means the account link finished
                if (url.equals("https://service.example/#_=_")) {
                    Toast.makeText(getApplicationContext(), "연동이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
            }
        });

        String url;

        // The launching intent must carry extras: getExtras() returns null when there are none,
        // and a missing "whichPlatform" makes getString return null, so either case throws here.
        // Any value other than "youtube" selects the second URL.
        if (getIntent().getExtras().getString("whichPlatform").equals("youtube")) {
            url = "https://service.example/auth/google";
        } else {
            url = "https://service.example/auth/twitch";
        }
        webView.loadUrl(url);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading about:blank stops the current page, and destroy frees the WebView. Nulling the
        // field turns a repeated call into a no-op.
        if (webView != null) {
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
    }
}
