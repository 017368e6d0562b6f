/*
 * Handles a click by moving the map to the first point of the edited route, or to its current
 * center when there is no edited route or it has no points, then closing the point menu and
 * showing a three-second hint. It then installs a one-shot position selector in the shared AppData
 * state. The next selected map position is written into the captured point, and the route editor,
 * the drawn route and the saved favorite route are all refreshed from the edited route in AppData.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

/**
 * Centers the map and lets the next map tap set the position of the route point.
 */
public final class AddRoutePointClickListener implements View.OnClickListener {

    /**
     * Activity whose map, point menu and route editor are driven by both the click and the later
     * selector callback.
     */
    public final FastMapActivity activity;
    /**
     * Route point whose coordinates the selector callback overwrites.
     */
    public final Point point;

    public AddRoutePointClickListener(FastMapActivity outer, Point point) {
        this.activity = outer;
        this.point = point;
    }

    @Override
    public void onClick(View v) {
        // The edited route lives in AppData, and the selector reads it again from there after the
        // point changes.
        UserRoute route = AppData.getInstance().getEditedUserRoute();
        if (route != null && !route.getPoints().isEmpty()) {
            Point first = route.getPoints().get(0);
            activity.centerMap(new LatLng(first.getLat(), first.getLng()));
        } else {
            activity.centerMap(activity.mapView.getMapCenter());
        }
        activity.pointMenu.dismiss();
        activity.showTimedMessage(3000L, activity.getString(R.string.planning_tool_select_point_tip));

        // Set position selector listener so the next map tap sets this point.
        AppData.getInstance().setPositionSelector(new PositionSelector() {
            @Override
            public boolean onPositionSelected(LatLng position, Marker marker) {
                // Clearing the selector first makes it fire once, so later taps no longer move
                // this point.
                AppData.getInstance().setPositionSelector(null);
                point.setLat(position.getLat());
                point.setLng(position.getLng());
                // Editor, map and favorites are updated in that order, all from the edited route
                // in AppData.
                activity.routeEditor.setRoute(AppData.getInstance().getEditedUserRoute());
                FastMapActivity.refreshRoute(activity);
                FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                activity.mapView.getZoomLevel();
                return false;
            }
        });
    }
}
