/*
 * Caches straight-line distances from one base point to POIs, keyed by POI id. Call setBase, then
 * measure, which fills the map through GeoUtils. get reads the map, and clear drops both the base
 * and the map.
 */
package geo;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import map.PoiItem;

/**
 * The distances (in metres, as the crow flies) of POIs from a base point, by POI id.
 */
public final class DistanceHelper {
    private LatLng base;
    private final Map<String, Double> distances = new HashMap<>();

    public void setBase(LatLng base) {
        this.base = base;
    }

    // Measures the POIs that have a place from the base point, if one is set
    public void measure(List<PoiItem> pois) {
        // Each measure starts from an empty map. So get returns null for a POI missing from the
        // latest list, for one without a position, and for every POI measured while no base was
        // set.
        distances.clear();
        for (PoiItem poi : pois) {
            if (base != null && poi.position != null) {
                distances.put(poi.getId(), GeoUtils.distanceMeters(base.getLat(), base.getLng(), poi.position.getLat(), poi.position.getLng()));
            }
        }
    }

    // The POI's distance, or null
    public Double get(String poiId) {
        return distances.get(poiId);
    }

    public void clear() {
        base = null;
        distances.clear();
    }
}
