/*
 * Click handler that unselects every child of one route entry, hides the holder's clear button and
 * refreshes the holder's list so the rows show the cleared state.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import java.util.Iterator;

import menu.RouteEditHolder;
import menu.RouteData;

// Deselects all items and hides the clear button
public final class ClearSelectionClickListener implements View.OnClickListener {

    public final RouteData item;
    public final RouteEditHolder holder;

    public ClearSelectionClickListener(RouteData item, RouteEditHolder holder) {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Only the item's direct children are unselected. The item itself keeps its own flag.
        Iterator<RouteData> i = item.getChildren().iterator();
        while (i.hasNext()) {
            RouteData r = i.next();
            r.selected = false;
        }
        holder.clearButton.setVisibility(View.GONE);
        holder.adapter.notifyDataSetChanged();
        // Setting the same adapter again after the notify call rebinds the list view, so its rows
        // are rebuilt from the changed flags.
        holder.listView.setAdapter(holder.adapter);
    }
}
