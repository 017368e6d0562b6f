/*
 * Callback for a tap on the map. It receives the tapped position and the tapped marker, and
 * returns a boolean.
 */
package app.callbacks;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * Takes the next tap on the map: its position, and the marker tapped (null for none).
 */
public interface PositionSelector {
    boolean onPositionSelected(LatLng position, Marker marker);
}
