/*
 * Immutable map marker set once by the constructor: a LatLng, plus an untyped related object that
 * a reader must cast to reach what the marker stands for.
 */
package com.cyrotia.audioguide.data.map;

import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * A marker on the map: its point and the object it stands for (a POI, a route's point).
 */
public final class Marker {
    private final LatLng point;
    private final Object relatedObject;

    public Marker(LatLng point, Object relatedObject) {
        this.point = point;
        this.relatedObject = relatedObject;
    }

    public LatLng getPoint() {
        return point;
    }

    public Object getRelatedObject() {
        return relatedObject;
    }
}
