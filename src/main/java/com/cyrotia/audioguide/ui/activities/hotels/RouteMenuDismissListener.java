package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.Iterator;

import menu.RouteData;

// Refreshes the route view when the selection changed while the popup menu was open
public final class RouteMenuDismissListener implements PopupWindow.OnDismissListener {

    public final HotelInfoRouteActivity activity;
    public final ImageView arrow;
    public final RouteData item;

    public RouteMenuDismissListener(HotelInfoRouteActivity activity, ImageView arrow, RouteData item) {
        this.activity = activity;
        this.arrow = arrow;
        this.item = item;
    }

    @Override
    public final void onDismiss() {
        // The arrow is reset on every dismiss, even when there is nothing to compare.
        arrow.setRotation(0);
        if (activity.initialSelection == null) {
            return;
        }
        boolean refreshRoute = false;
        // Compare each child's selection with the stored one
        Iterator<RouteData> i = item.getChildren().iterator();
        // initialSelection is read by position, so it must hold one flag per child in the same
        // order as getChildren().
        int index = 0;
        while (i.hasNext()) {
            RouteData r = i.next();
            // A single child whose flag differs from the stored one is enough to refresh.
            if ((r.selected && !activity.initialSelection.get(index))
                    || (!r.selected && activity.initialSelection.get(index))) {
                refreshRoute = true;
                break;
            }
            index++;
        }
        if (refreshRoute) {
            // deviceType 0, or deviceType 1 in portrait orientation, reloads the whole view. Other
            // device types update the count, map and popup list in place.
            if (AGActionBarActivity.deviceType != 0
                    && (AGActionBarActivity.deviceType != 1 || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
                final int[] selections = activity.countSelections();
                activity.popupHolder.countText.setText("" + selections[0]);
                activity.refreshMap();
                activity.popupHolder.adapter.notifyDataSetChanged();
            } else {
                activity.reload(true);
            }
        }
    }
}
