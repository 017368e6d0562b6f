package com.cyrotia.mtg.model.mobile.favorites;

import java.util.ArrayList;
import java.util.List;

/**
 * A route the user made: its points in order. Two routes of one id are the same route.
 */
public final class UserRoute {
    private String id;
    private String name;
    private List<Point> points = new ArrayList<>();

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

    public List<Point> getPoints() {
        return points;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserRoute && id != null && id.equals(((UserRoute) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
