/*
 * Adds one callback to the hotel info callbacks: the one through which a route list reports that a
 * route should be deleted.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public interface RouteListCallback extends HotelInfoCallback {
    /**
     * Told of a tap on an entry's delete button, by the route's id.
     */
    void onRouteDelete(String routeId);
}
