package com.cyrotia.mtg.model.mobile;

/**
 * A point on the earth, in degrees.
 */
public final class LatLng {
    private double lat;
    private double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
