/*
 * When the hide animation ends, removes the route overlay with GONE and then sets the map's user
 * location tracking mode to the mode captured at construction.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.view.animation.Animation;

import com.cyrotia.audioguide.data.map.TrackingMode;

import anim.AnimationEndAdapter;

/** Hides the route overlay once the animation ended and restores the tracking mode. */
public final class RouteHideAnimationListener extends AnimationEndAdapter {
    public final HotelInfoRouteActivity activity;
    public final TrackingMode mode;

    public RouteHideAnimationListener(HotelInfoRouteActivity activity, TrackingMode mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the overlay also takes no layout space.
        activity.mapController.routeOverlay.setVisibility(View.GONE);
        activity.mapController.mapView.setUserLocationTrackingMode(mode);
    }
}
