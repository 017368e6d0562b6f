/*
 * Deletes the route panel's route from the stored favourites, then has RouteActivity close the
 * user route.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.ui.activities.RouteActivity;

/**
 * The route panel's delete: the user's route shown leaves the stored routes and the map.
 */
public final class RouteActivityRouteDeleteListener implements View.OnClickListener {
    public final RouteActivity activity;

    public RouteActivityRouteDeleteListener(RouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The route is read from the panel before closeUserRoute runs.
        FavoritesHelper.removeFavoriteRoute(activity.userRoutePanel.route);
        activity.closeUserRoute();
    }
}
