/*
 * Touch listener for the map's home control: it plays the shared click animation and calls goHome
 * with the touched view when a finger goes down.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

final public class FastMapHomeTouchListener implements View.OnTouchListener {
    final public FastMapActivity activity;

    public FastMapHomeTouchListener(FastMapActivity activity) {
        this.activity = activity;
    }

    @Override
    final public boolean onTouch(View v, MotionEvent event) {
        // The animation starts on every event that reaches the listener, including move and up,
        // while goHome runs only on ACTION_DOWN.
        v.startAnimation(AGActionBarActivity.clickAnimation);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            activity.goHome(v);
        // The event is not consumed, so the view's other handlers still receive it.
        return false;
    }
}
