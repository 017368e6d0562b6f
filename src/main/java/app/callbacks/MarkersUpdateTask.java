/*
 * Runnable that moves its work onto the UI thread, adds each listed marker to the map view and
 * notifies the activity. For a VtmMapViewAdapter map, it then collects the points of every marker
 * the map holds, not only the new ones, and zooms to fit them. Markers tied to the node with id
 * hotel_location are left out of that fit. Every map type is invalidated at the end.
 */
package app.callbacks;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

import map.PoiItem;

/** Adds the given markers to the map on the UI thread and fits the map to all markers
 * except the hotel location. */
public final class MarkersUpdateTask implements Runnable {

    public final FastMapActivity activity;
    /**
     * Raw list. Each element is cast to Marker when iterated, so a non-Marker element throws
     * ClassCastException.
     */
    public final ArrayList markers;

    public MarkersUpdateTask(FastMapActivity outer, ArrayList markers) {
        this.activity = outer;
        this.markers = markers;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Marker marker : (ArrayList<Marker>) markers) {
                    activity.mapView.addMarker(marker);
                }
                activity.onMarkersAdded();
                if (activity.mapView instanceof VtmMapViewAdapter) {
                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    for (Marker marker : activity.mapView.getMarkers().keySet()) {
                        // Only markers whose related object is a PoiItem with node id
                        // hotel_location are skipped. Markers without a related object are kept.
                        if (marker.getRelatedObject() != null
                                && marker.getRelatedObject() instanceof PoiItem
                                && ((PoiItem) marker.getRelatedObject()).node.getId().equals("hotel_location")) {
                            continue;
                        }
                        points.add(marker.getPoint());
                    }
                    activity.zoomToPoints(points);
                }
                activity.mapView.invalidate();
            }
        });
    }
}
