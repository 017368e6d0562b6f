package com.cyrotia.mtg.model.mobile.favorites;

/**
 * A point of a user's route; its id is that of the user's favourite point it stands for.
 */
public final class Point {
    private String id;
    private Double lat;
    private Double lng;

    public Point(String id, double lat, double lng) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
    }

    public String getId() {
        return id;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
