package app.callbacks;

import com.cyrotia.audioguide.ui.activities.RouteActivity;

/** Rotates the compass view to match the map rotation. */
public final class RouteRotationSyncTask implements Runnable {

    public final RouteActivity activity;

    public RouteRotationSyncTask(RouteActivity outer) { this.activity = outer; }

    @Override
    public void run() {
        // Copies the current map rotation once; run it again after each rotation change to keep
        // the compass in step.
        activity.compassView.setRotation(activity.mapController.mapView.getMapRotation());
    }
}
