/*
 * Adjusts the route map's zoom. Without a true zoomToPoi intent extra it reapplies the current
 * zoom level. Otherwise it collects the positions of POIs closer than 15,000 m to the user and
 * zooms to them. In both cases the zoom is applied through applyZoom.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.List;

import geo.GeoUtils;
import map.PoiItem;
import app.callbacks.MapController;

/** Zooms the camera on the route, or on the POIs within 15 km of the user when requested. */
public final class RouteZoomRunnable implements Runnable {
    public final HotelInfoRouteActivity activity;
    public final List points;

    public RouteZoomRunnable(HotelInfoRouteActivity activity, List points) {
        this.activity = activity;
        this.points = points;
    }

    @Override
    public void run() {
        // Any exception aborts the zoom silently and leaves the camera as it was.
        try {
            // A missing intent or missing extras count the same as zoomToPoi being false.
            if (activity.getIntent() == null || activity.getIntent().getExtras() == null
                    || !activity.getIntent().getExtras().getBoolean("zoomToPoi")) {
                activity.mapController.applyZoom(activity.mapController.mapView.getZoomLevel());
                return;
            }
            LatLng current = MapController.getUserLocation();
            List<LatLng> nearby = new ArrayList<>();
            for (PoiItem poi : (List<PoiItem>) points) {
                double lat1 = poi.position.getLat();
                double lon1 = poi.position.getLng();
                double lat2 = current.getLat();
                double lon2 = current.getLng();
                double distance = GeoUtils.distanceMeters(lat1, lon1, lat2, lon2);
                // The comparison is strict, so a POI exactly 15,000 m away is left out.
                if (distance < 15_000d) {
                    nearby.add(poi.position);
                }
            }
            // The list can be empty when no POI is within range; zoomToPoints reports the
            // resulting zoom to the callback, which applies it.
            activity.mapController.mapView.zoomToPoints(nearby, f -> activity.mapController.applyZoom(f));
        } catch (Exception ignored) {
        }
    }
}
