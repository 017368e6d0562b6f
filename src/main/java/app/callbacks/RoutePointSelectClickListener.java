/*
 * Handles a click in the route screen by centering the map on the edited route's first point, or
 * on its current center when there is no edited route or it has no points. It then closes the
 * menu, shows a one-second hint and installs a one-shot AppData position selector. The next
 * selected position is written into the captured point. The editor, route display and saved
 * favorite route are then refreshed, and the zoom level is passed back through the map controller.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

/**
 * Centers the map and lets the next map tap set the position of the route point.
 */
public final class RoutePointSelectClickListener implements View.OnClickListener {

    /**
     * Route activity whose map controller, point menu and route editor are used by both the click
     * and the selector callback.
     */
    public final RouteActivity activity;
    public final Point point;

    public RoutePointSelectClickListener(RouteActivity outer, Point point) {
        this.activity = outer;
        this.point = point;
    }

    @Override
    public void onClick(View v) {
        UserRoute route = AppData.getInstance().getEditedUserRoute();
        if (route != null && !route.getPoints().isEmpty()) {
            Point first = route.getPoints().get(0);
            // The coordinates are unboxed with doubleValue, which throws NullPointerException if
            // either one is null.
            activity.centerMap(new LatLng(first.getLat().doubleValue(), first.getLng().doubleValue()));
        } else {
            activity.centerMap(activity.mapController.mapView.getMapCenter());
        }
        activity.pointMenu.dismiss();
        activity.showTimedMessage(1000L, activity.getString(R.string.planning_tool_select_point_tip));
        AppData.getInstance().setPositionSelector(new PositionSelector() {
            @Override
            public boolean onPositionSelected(LatLng position, Marker marker) {
                // Clearing the selector first makes it fire only for the first selected position.
                AppData.getInstance().setPositionSelector(null);
                point.setLat(position.getLat());
                point.setLng(position.getLng());
                activity.routeEditor.setRoute(AppData.getInstance().getEditedUserRoute());
                activity.refreshRoute();
                FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                RouteMapController ctl = activity.mapController;
                // Reads the map view's current zoom level and hands it back to the controller's
                // setZoomLevel.
                ctl.setZoomLevel(ctl.mapView.getZoomLevel());
                return false;
            }
        });
    }
}
