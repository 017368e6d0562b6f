/*
 * Deletes the route shown in the map screen's route panel from the stored favourite routes. It
 * then closes the panel by running the screen's own close listener.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

/**
 * The map's route panel's delete: the user's route shown leaves the stored routes, and the panel
 * closes as its close button closes it.
 */
public final class FastMapRouteDeleteListener implements View.OnClickListener {
    public final FastMapActivity activity;

    public FastMapRouteDeleteListener(FastMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FavoritesHelper.removeFavoriteRoute(activity.userRoutePanel.route);
        // Reusing the close listener makes a delete end in the same state as a plain close.
        activity.userRoutePanelCloseListener.onClick(v);
    }
}
