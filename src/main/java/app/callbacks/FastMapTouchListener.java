package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

/**
 * Animates the touched view and forwards the touch event to the map activity.
 */
public final class FastMapTouchListener implements View.OnTouchListener {

    /**
     * Outer map activity that receives every touch event; set once at construction.
     */
    public final FastMapActivity activity;

    public FastMapTouchListener(FastMapActivity outer) { this.activity = outer; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.startAnimation(AGActionBarActivity.touchAnimation);
        activity.onMapTouch(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after the animation and map callback.
        return false;
    }
}
