/*
 * Reads the user's last known position from the current LocationHelper, for the map screens to
 * share.
 */
package app.callbacks;

import com.cyrotia.mtg.model.mobile.LatLng;

import location.LocationHelper;

/**
 * What the map screens know of the user's place.
 */
public class MapController {
    // The user's last known position, or null
    public static LatLng getUserLocation() {
        return LocationHelper.current.getLastLocation();
    }
}
