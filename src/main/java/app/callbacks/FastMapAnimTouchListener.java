/*
 * Touch listener for a map control. On Android versions before 6.0 it plays the shared click
 * animation, and when a finger goes down it switches the map to mode 0.
 */
package app.callbacks;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

final public class FastMapAnimTouchListener implements View.OnTouchListener {
    final public FastMapActivity activity;

    public FastMapAnimTouchListener(FastMapActivity activity) {
        this.activity = activity;
    }

    @Override
    final public boolean onTouch(View v, MotionEvent event) {
        // Below API 23 the animation starts on every touch event, not only on the press.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            v.startAnimation(AGActionBarActivity.clickAnimation);

        if (event.getAction() == MotionEvent.ACTION_DOWN)
            activity.switchMode(0);
        // Returning false leaves the event unconsumed, so the view's own click and touch handling
        // still runs.
        return false;
    }
}
