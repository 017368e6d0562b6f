/*
 * Runnable that finds the beacon view in the activity's current layout, stores it in the
 * activity's field and makes it visible.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/** Looks up the beacon layout of the activity and makes it visible. */
public final class BeaconLayoutShowTask implements Runnable {

    public final AGActionBarActivity activity;

    public BeaconLayoutShowTask(AGActionBarActivity outer) { this.activity = outer; }

    @Override
    public void run() {
        activity.beaconLayout = activity.findViewById(R.id.beaconLL);
        View beaconLayout = activity.beaconLayout;
        // findViewById returns null when the layout has no view with this id, and then nothing is
        // shown.
        if (beaconLayout != null) {
            beaconLayout.setVisibility(View.VISIBLE);
        }
    }
}
