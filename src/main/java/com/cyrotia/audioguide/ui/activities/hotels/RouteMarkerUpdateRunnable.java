/*
 * Shows one marker on the route screen's map: takes the element at index from the raw points list,
 * casts it to PoiItem and passes it to showMarker with the animate flag.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import java.util.List;

import map.PoiItem;

/** Shows the marker of the POI at the given index. */
public final class RouteMarkerUpdateRunnable implements Runnable {
    public final HotelInfoRouteActivity activity;
    public final List points;
    public final int index;
    public final boolean animate;

    public RouteMarkerUpdateRunnable(HotelInfoRouteActivity activity, List points, int index, boolean animate) {
        this.activity = activity;
        this.points = points;
        this.index = index;
        this.animate = animate;
    }

    @Override
    public void run() {
        // Any exception, such as an index out of range or an element that is not a PoiItem, is
        // swallowed and no marker is shown.
        try {
            PoiItem poi = (PoiItem) points.get(index);
            activity.mapController.showMarker(activity.mapController.mapView, poi, animate);
        } catch (Exception ignored) {
        }
    }
}
