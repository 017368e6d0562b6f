/*
 * Reuses WebActivity to show the page and only tells it which address to load.
 */
package com.cyrotia.audioguide.ui.activities.customtab;

import com.cyrotia.audioguide.ui.activities.WebActivity;

/**
 * Shows a web link in the app when no browser serves Custom Tabs (extra extra.url).
 */
public class WebviewActivity extends WebActivity {
    @Override
    protected String url() {
        return getIntent().getStringExtra("extra.url");
    }
}
