/*
 * Shows the clicked view's tag as a toast. The view must carry a non-null tag, since calling
 * toString on a missing one throws NullPointerException.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;

/**
 * Shows the clicked view's tag, the route's distance, as a message.
 */
public final class RouteDistanceTagClickListener implements View.OnClickListener {

    public final RouteActivity activity;

    public RouteDistanceTagClickListener(RouteActivity outer) { this.activity = outer; }

    @Override
    public void onClick(View v) {
        AGActionBarActivity.showToast(v.getTag().toString());
    }
}
