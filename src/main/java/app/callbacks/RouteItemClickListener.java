/*
 * Sends the id of the tapped point of interest to the shared selection manager. Every adapter item
 * must be a PoiItem, or the cast throws.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import bus.SelectionManager;
import map.PoiItem;

public final class RouteItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectionManager.instance.select(((PoiItem) parent.getItemAtPosition(position)).getId());
    }
}
