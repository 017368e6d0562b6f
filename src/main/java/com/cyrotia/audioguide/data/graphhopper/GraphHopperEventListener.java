/*
 * A pair of callbacks for offline routing: one call when the city's data is ready, then one for
 * each requested path.
 */
package com.cyrotia.audioguide.data.graphhopper;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

/**
 * Told when the routing data has loaded and when a path was calculated (path null: none found),
 * on the UI thread; distance in metres, time in milliseconds.
 */
public interface GraphHopperEventListener {
    void onDataLoadingFinished();

    void onPathCalculated(ArrayList<LatLng> path, double distance, long time);
}
