package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A POI's information box (opening hours, access), plain or styled text.
 */
public class InfoView extends TextView {
    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfo(CharSequence info) {
        setText(info);
    }
}
