package com.cyrotia.mtg.model.mobile;

import java.util.List;

/**
 * A walking route of the destination, as the destinations call gives it: its stops are POIs of
 * the content, in the order walked.
 */
public final class Route {
    private String id;
    private String name;
    private String summary;
    // The route's picture in three sizes (file names)
    private String[] photo;
    // Minutes and meters; 0 when the route has none
    private int duration;
    private int distance;
    private List<String> pois;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String[] getPhoto() {
        return photo;
    }

    public void setPhoto(String[] photo) {
        this.photo = photo;
    }

    public int getDuration() {
        return duration;
    }

    public int getDistance() {
        return distance;
    }

    public List<String> getPois() {
        return pois;
    }
}
