/*
 * Receives the result of a location permission request. Either way it continues the services
 * activity with the region location given at construction. Only a grant first suspends the shared
 * Throttle.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.mtg.model.misc.RegionLocation;

import throttle.Throttle;

// On location permission result
public final class LocationPermissionListener extends PermissionRequestListener {

    public final HotelInfoServicesActivity activity;
    public final RegionLocation location;

    public LocationPermissionListener(HotelInfoServicesActivity activity, RegionLocation location) {
        super();
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final void onPermissionsGranted() {
        // The suspension lasts 60000 ms, which is 60 seconds. It starts before
        // continueWithLocation, so it is already in effect during that call.
        Throttle.instance.suspendFor(60000L);
        activity.continueWithLocation(location);
    }

    @Override
    public final void onPermissionsDenied() {
        // A denial still continues with the same location, so the flow goes on without the
        // permission.
        activity.continueWithLocation(location);
    }
}
