/*
 * A plain ScrollView with the constructor used when it is inflated from a layout; it adds no
 * behaviour.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling part of the POI page: its texts, contact and documents.
 */
public class ScrollableScrollView extends ScrollView {
    public ScrollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
