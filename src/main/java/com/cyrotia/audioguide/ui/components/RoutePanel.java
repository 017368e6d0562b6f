/*
 * A vertical panel whose content is added from elsewhere; it can be hidden or emptied.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The panel of the route chosen on a map.
 */
public final class RoutePanel extends LinearLayout {

    public RoutePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Only hides; the views stay until reset().
     */
    public void hide() {
        setVisibility(GONE);
    }

    // Drops what it shows
    public void reset() {
        removeAllViews();
    }
}
