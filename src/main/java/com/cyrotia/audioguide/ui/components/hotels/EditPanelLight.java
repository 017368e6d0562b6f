package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The chat room's edit panel, shown over the messages; back or its cancel hides it.
 */
public class EditPanelLight extends LinearLayout {
    public EditPanelLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
