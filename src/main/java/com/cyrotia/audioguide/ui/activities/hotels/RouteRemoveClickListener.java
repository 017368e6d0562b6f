/*
 * On click, removes the route from the activity's selected ids and deselects it in the popup
 * holder, but only when none of its children is selected. In every case it then clears the opened
 * route, hides the overlay and dismisses the route popup.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import java.util.Iterator;
import java.util.List;

import menu.RouteData;

// Removes the route when none of its children are selected, then closes the popup
public final class RouteRemoveClickListener implements View.OnClickListener {

    public final HotelInfoRouteActivity activity;
    public final RouteData item;

    public RouteRemoveClickListener(HotelInfoRouteActivity activity, RouteData item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        final List<RouteData> selectable = item.getChildren();
        boolean removable = true;
        // The loop stops at the first selected child. An item with no children counts as
        // removable.
        Iterator<RouteData> i = selectable.iterator();
        while (i.hasNext()) {
            RouteData r = i.next();
            if (r.selected) {
                removable = false;
                break;
            }
        }
        if (removable) {
            activity.selectedRouteIds.remove(item.id);
            activity.popupHolder.deselect(item.id);
        }
        activity.openedRoute = null;
        // The overlay is hidden only when a popup holder exists.
        if (activity.popupHolder != null) {
            activity.popupHolder.overlay.setVisibility(View.GONE);
        }
        // The popup is dismissed last, after the activity state has been reset.
        activity.routeHolder.popupWindow.dismiss();
    }
}
