/*
 * Lays an inflated overlay over the web page that WebActivity builds, finishes the activity on any
 * tap on it, and posts a UI action to the main thread when a page finishes loading.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrotia.audioguide.solothurn.R;

import app.webrtc.UiActionRunnable;

/**
 * The page of a content node written in HTML (extra key_url), with a bar over it that closes the
 * page; the bar shows once the page has loaded.
 */
public class WebActivityForHtmlCustomNode extends WebActivity {
    public View overlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup content = findViewById(android.R.id.content);
        // Inflated without attaching and then added last, so the overlay is drawn above everything
        // already in the content view.
        overlayView = getLayoutInflater().inflate(R.layout.web_overlay, content, false);
        content.addView(overlayView);
        overlayView.setOnClickListener(v -> finish());
        // This replaces the page client, so webView must already exist from super.onCreate.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                runOnUiThread(new UiActionRunnable(WebActivityForHtmlCustomNode.this, 3));
            }
        });
    }
}
