/*
 * Callback for a POI page's button that shows that POI on the map.
 */
package callbacks;

import android.view.View;

/**
 * A POI page's "show on the map" button.
 */
public interface PoiActionHandler {
    void showOnMap(View view);
}
