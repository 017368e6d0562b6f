/*
 * Touch handler that plays the shared touch animation and starts the route through the activity
 * when the finger goes down.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

// When the button was touched
public final class RouteStartTouchListener implements View.OnTouchListener {

    public final HotelInfoRouteActivity activity;

    public RouteStartTouchListener(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        view.startAnimation(AGActionBarActivity.touchAnimation);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.startRoute();
        }
        // Returning false leaves the event unconsumed, so the view's other handlers still run.
        return false;
    }
}
