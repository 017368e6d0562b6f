/*
 * Touch listener for the map's search control: it animates the control on each event and opens
 * search when a finger goes down.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

final public class FastMapSearchTouchListener implements View.OnTouchListener {
    final public FastMapActivity activity;

    public FastMapSearchTouchListener(FastMapActivity activity) {
        this.activity = activity;
    }

    @Override
    final public boolean onTouch(View v, MotionEvent event) {
        v.startAnimation(AGActionBarActivity.clickAnimation);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            activity.openSearch();
        // Returning false leaves the event unconsumed, so other handling on the view still runs.
        return false;
    }
}
