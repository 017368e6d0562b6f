/*
 * Touch listener that animates the touched control and, on a press, shows the map's popup menu
 * anchored to that control. It passes the current screen orientation and a popup color resource to
 * the menu.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

final public class FastMapMenuTouchListener implements View.OnTouchListener {
    final public FastMapActivity activity;

    public FastMapMenuTouchListener(FastMapActivity activity) {
        this.activity = activity;
    }

    @Override
    final public boolean onTouch(View v, MotionEvent event) {
        v.startAnimation(AGActionBarActivity.clickAnimation);
        // Only ACTION_DOWN opens the menu, so one tap shows it once even though move and up events
        // also arrive here and replay the animation.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.menuPopup.show(v, 0,
                activity.getResources().getConfiguration().orientation,
                R.color.color_blue_popup_menu_transparent_2);
        }
        return false;
    }
}
