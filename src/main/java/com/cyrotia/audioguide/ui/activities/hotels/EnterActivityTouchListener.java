/*
 * Sends each touch event on the view to the enter screen's gestureDetector and returns its result,
 * so the event counts as consumed only when the detector handles it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

/** Forwards touch events to the activity's gesture detector. */
public final class EnterActivityTouchListener implements View.OnTouchListener {
    public final HotelInfoHotelAndCityEnterActivity activity;

    public EnterActivityTouchListener(HotelInfoHotelAndCityEnterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
