/*
 * Touch handler that plays the shared touch animation and calls the route activity's goHome only
 * when the finger goes down.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

// Goes home when the view is pressed
public final class GoHomeTouchListener implements View.OnTouchListener {

    public final HotelInfoRouteActivity activity;

    public GoHomeTouchListener(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The animation starts for every touch event, including moves and the release, not just
        // the press.
        view.startAnimation(AGActionBarActivity.touchAnimation);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.goHome(view);
        }
        // Returning false leaves the event unconsumed, so the view's other handlers still receive
        // it.
        return false;
    }
}
