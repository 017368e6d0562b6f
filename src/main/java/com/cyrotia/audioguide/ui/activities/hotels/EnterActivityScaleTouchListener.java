/*
 * Sends the screen's touch events to the activity's ScaleGestureDetector to detect pinch gestures.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

/** Forwards touch events to the activity's scale detector. */
public final class EnterActivityScaleTouchListener implements View.OnTouchListener {
    /**
     * The detector is read on each touch, so it must be set before the first event arrives.
     */
    public final HotelInfoHotelAndCityEnterActivity activity;

    public EnterActivityScaleTouchListener(HotelInfoHotelAndCityEnterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the scale detector sees these events. Returning its result lets unconsumed touches
        // reach the view itself.
        return activity.scaleDetector.onTouchEvent(event);
    }
}
