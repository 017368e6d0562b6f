/*
 * Loads the address from url(), which subclasses may override, into a WebView with JavaScript on.
 * Setting a plain WebViewClient keeps link navigation inside the view instead of handing it to
 * another app. Back steps through the page history before leaving the screen.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrotia.audioguide.solothurn.R;

/**
 * The app's browser for its own pages (extra key_url).
 */
public class WebActivity extends AGActionBarActivity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url());
    }

    // The address this screen shows
    protected String url() {
        return getIntent().getStringExtra("key_url");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
