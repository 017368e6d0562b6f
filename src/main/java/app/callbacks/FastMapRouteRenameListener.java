/*
 * Opens the rename dialog for the map screen's route panel. It shares
 * RouteActivityRouteRenameListener.askName, so both screens rename and store routes the same way.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;

/**
 * The map's route panel's rename: asks for the new name of the user's route shown, and stores it.
 */
public final class FastMapRouteRenameListener implements View.OnClickListener {
    public final FastMapActivity activity;

    public FastMapRouteRenameListener(FastMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RouteActivityRouteRenameListener.askName(activity, activity.userRoutePanel);
    }
}
