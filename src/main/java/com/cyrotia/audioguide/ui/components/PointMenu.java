/*
 * A vertical list of buttons, one per option added. It starts hidden and is shown or hidden only
 * through its visibility.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The options of the map's point that was tapped, one button each.
 */
public final class PointMenu extends LinearLayout {

    public PointMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    /**
     * Options accumulate across calls until reset(), which neither show() nor dismiss() calls.
     */
    public void addOption(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        addView(button);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    // Drops the options
    public void reset() {
        // Leaves the visibility as it is.
        removeAllViews();
    }
}
