/*
 * Shows the clicked view's tag as a toast through the shared static showToast. The text shown is
 * whatever was last stored in the view's tag, so it must be set before the view can be clicked.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;

/**
 * Shows the clicked view's tag, the route's duration, as a message.
 */
public final class RouteDurationTagClickListener implements View.OnClickListener {

    public final RouteActivity activity;

    public RouteDurationTagClickListener(RouteActivity outer) { this.activity = outer; }

    @Override
    public void onClick(View v) {
        // Every view using this listener needs a non-null tag; a missing tag throws
        // NullPointerException.
        AGActionBarActivity.showToast(v.getTag().toString());
    }
}
