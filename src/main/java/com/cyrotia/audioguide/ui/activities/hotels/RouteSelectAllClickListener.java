/*
 * Toggles all children of one route entry between selected and unselected. The select-all button's
 * tag records its current background. When the tag names the "all selected" square, the click
 * clears every child. Otherwise it selects every child. The button's background and tag are then
 * swapped and the list is refreshed.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.audioguide.solothurn.R;

import java.util.Iterator;

import menu.RouteData;

// Selects all routes in a submenu, or unselects all
public final class RouteSelectAllClickListener implements View.OnClickListener {

    public final HotelInfoRouteActivity activity;
    public final RouteData item;

    public RouteSelectAllClickListener(HotelInfoRouteActivity activity, RouteData item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // The tag holds the current background of the select-all button
        Object tag = activity.routeHolder.selectAllButton.getTag();
        // With a null tag the state is unknown, so the click changes nothing.
        if (tag != null) {
            boolean selectAll = true;
            // A string tag is compared with a resource path. Any other string counts as "not all
            // selected", so the click selects all.
            if (tag instanceof String) {
                final String tagPath = activity.routeHolder.selectAllButton.getTag().toString();
                if (tagPath.equals(
                        "res/drawable/ic_background_square_2.xml")) {
                    selectAll = false;
                }
            } else if (tag instanceof Integer) {
                // The Integer tag is turned into text and parsed back, which gives the same
                // resource id.
                final int tagId = Integer.parseInt(activity.routeHolder.selectAllButton.getTag().toString());
                if (tagId == R.drawable.ic_background_square_2) {
                    selectAll = false;
                }
            }
            // Other tag types also leave selectAll true, so the click selects every child.
            if (selectAll) {
                // Not everything selected yet, so select all
                Iterator<RouteData> i = item.getChildren().iterator();
                while (i.hasNext()) {
                    RouteData r = i.next();
                    r.selected = true;
                }
                activity.routeHolder.selectAllButton.setBackgroundResource(R.drawable.ic_background_square_2);
                // The tag is stored as an Integer id, so later clicks take the Integer branch.
                activity.routeHolder.selectAllButton.setTag(R.drawable.ic_background_square_2);
            } else {
                // Everything selected, so clear all
                Iterator<RouteData> i = item.getChildren().iterator();
                while (i.hasNext()) {
                    RouteData r = i.next();
                    r.selected = false;
                }
                activity.routeHolder.selectAllButton.setBackgroundResource(R.drawable.ic_background_square);
                // Setting the plain square here means the next click selects all again.
                activity.routeHolder.selectAllButton.setTag(R.drawable.ic_background_square);
            }
            activity.routeHolder.adapter.notifyDataSetChanged();
            // Setting the adapter again after the notify call rebinds the list, so the rows show
            // the new flags.
            activity.routeHolder.listView.setAdapter(activity.routeHolder.adapter);
        }
    }
}
