/*
 * Keeps a route screen's map view, its overlay and the list of POI markers added through
 * showMarker, so that clearMarkers removes exactly those markers. The user's position comes from
 * the MapController base class. Zoom calls go straight through to the map view.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

import java.util.ArrayList;
import java.util.List;

import map.PoiItem;

/**
 * The route screens' map: its view, the panel over it, and the POI markers it shows.
 */
public class RouteMapController extends MapController {
    public final VtmMapViewAdapter mapView;
    public final View routeOverlay;
    // The POIs' markers shown
    public final List<Marker> poiMarkers = new ArrayList<>();

    public RouteMapController(VtmMapViewAdapter mapView, View routeOverlay) {
        this.mapView = mapView;
        this.routeOverlay = routeOverlay;
    }

    public void setZoomLevel(float zoom) {
        mapView.setZoomLevel(zoom);
    }

    public void applyZoom(float zoom) {
        setZoomLevel(zoom);
    }

    // Adds the POI's marker on the map; an animated one is also brought to the map's centre
    public void showMarker(VtmMapViewAdapter map, PoiItem poi, boolean animate) {
        // Each marker wraps the POI at its position and is recorded in poiMarkers before it goes
        // on the map.
        Marker marker = new Marker(poi.position, poi);
        poiMarkers.add(marker);
        map.addMarker(marker);
        if (animate) {
            map.setMapCenter(poi.position);
        }
        // invalidate redraws the map, so the new marker and any new centre show at once.
        map.invalidate();
    }

    public void clearMarkers() {
        // Only the markers recorded by showMarker are removed, so markers added elsewhere stay on
        // the map.
        mapView.removeMarkers(poiMarkers);
    }
}
