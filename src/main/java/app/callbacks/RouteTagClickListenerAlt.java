package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;

/**
 * Shows the clicked view's tag as a message.
 */
public final class RouteTagClickListenerAlt implements View.OnClickListener {

    public final RouteActivity activity;

    public RouteTagClickListenerAlt(RouteActivity outer) { this.activity = outer; }

    @Override
    public void onClick(View v) {
        AGActionBarActivity.showToast(v.getTag().toString());
    }
}
