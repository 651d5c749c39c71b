/*
 * Loads the URL passed in the launching intent into a WebView under the passed title, and shows a
 * progress bar while each page loads. The back button finishes the activity.
 */
package com.melribex.viscoop.activity.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;

/**
 * Shows a page (extra "url") under a title (extra "title"): notices, help, terms, privacy and the
 * open-source licences.
 */
public class WebViewInSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_in_setting);
        ((TextView) findViewById(R.id.titleTextView)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ProgressBar progressBar = findViewById(R.id.progressBar);
        WebView webView = findViewById(R.id.webView);
        // JavaScript is enabled before loadUrl so that it already applies to the first page
        // loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed
        // elsewhere. Its callbacks drive the progress bar: each page start shows it and each page
        // finish hides it, and that includes every step of a redirect.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // The url extra is read only here, once, at creation.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
