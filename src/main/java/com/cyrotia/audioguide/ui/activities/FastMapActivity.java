package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.RoutePanel;
import com.cyrotia.audioguide.ui.components.UserRoutePanel;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

/**
 * The map screen, which the POI pages open on their POI (extras poiId, key_route_id, search_item,
 * zoomToPoi).
 */
public class FastMapActivity extends AGActionBarActivity {
    public RoutePanel routePanel;
    public UserRoutePanel userRoutePanel;
    // Dims the map while a user's route panel shows
    public View userRouteOverlay;
    public View.OnClickListener userRoutePanelCloseListener;
    public View routeList;

    public void hideRouteList() {
        routeList.setVisibility(View.GONE);
    }

    public void showHint(long duration, String text) {
        showToast(text);
    }

    public void showUserRoute(UserRoute route) {
        AppData.getInstance().setEditedUserRoute(route);
    }
}
