/*
 * Receives routing events for the map screen. When routing data finishes loading, it notifies the
 * activity and refreshes its route controls. When a path is calculated, it closes any progress
 * dialog and removes all earlier transport paths and markers from both the map and the shared
 * AppData lists. It then either shows a not-found message or draws the new path in violet and
 * reports its distance. The clearing runs before the null check, so a failed search still removes
 * the previous route from the map.
 */
package app.callbacks;

import android.app.Dialog;
import android.graphics.Paint;

import app.filter.MapRoute;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperEventListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

import storage.FileStorage;

final public class FastMapRouteListener implements GraphHopperEventListener {
    final public FastMapActivity activity;

    public FastMapRouteListener(FastMapActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onDataLoadingFinished() {
        activity.onRoutingDataLoaded();
        activity.refreshRouteControls();
    }

    @Override
    final public void onPathCalculated(ArrayList<LatLng> path, double distance, long time) {
        Dialog progressDialog = activity.routeProgressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            // The field is cleared so a later result does not try to dismiss the same dialog
            // again.
            activity.routeProgressDialog = null;
        }

        // Each path is removed from the map view before the list is cleared; clearing first would
        // leave the paths drawn with no reference left to remove them.
        for (MapRoute transportPath : AppData.getInstance().getTransportPaths()) {
            activity.mapView.removePath(transportPath);
        }

        AppData.getInstance().getTransportPaths().clear();

        for (Marker marker : AppData.getInstance().getTransportMarkers()) {
            activity.mapView.removeMarker(marker);
        }

        AppData.getInstance().getTransportMarkers().clear();

        // A null path means no route was found. The old route is already gone by now, so the map
        // shows none while this message runs with duration 3000, against 5000 for the success
        // message.
        if (path == null) {
            activity.showMessage(3000L, activity.getString(R.string.could_not_find_route));
            return;
        }

        MapRoute graphHopperPath = new MapRoute();
        graphHopperPath.points = path;

        //create paint
        Paint p = new Paint();
        p.setColor(activity.getResources().getColor(R.color.color_violet));
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(10);
        graphHopperPath.paint = p;

        // The route is stored as the calculated route in AppData and then added to the map, and
        // invalidate forces a redraw that includes it.
        AppData.getInstance().setCalculatedRoutePath(graphHopperPath);
        activity.mapView.addPath(graphHopperPath);
        activity.mapView.invalidate();

        // The distance is formatted by FileStorage.formatDistance and appended after a space to
        // the localized label.
        activity.showMessage(
                5000L, activity.getString(R.string.route_distance)
                        + " " + FileStorage.formatDistance(distance));
    }
}
