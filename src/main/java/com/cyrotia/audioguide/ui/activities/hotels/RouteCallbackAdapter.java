/*
 * Holds a route screen and a route under the RouteListener interface; the class overrides no
 * listener methods itself.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import route.RouteData;
import route.RouteLoader;

public final class RouteCallbackAdapter implements RouteLoader.RouteListener {
    public final HotelInfoRouteActivity activity;
    public final RouteData route;

    public RouteCallbackAdapter(HotelInfoRouteActivity activity, RouteData route) {
        this.activity = activity;
        this.route = route;
    }

}
