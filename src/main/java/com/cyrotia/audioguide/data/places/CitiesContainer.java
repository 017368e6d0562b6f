/*
 * Plain mutable container filled from the destinations call, with cities as nested id and name
 * pairs; any field may be null, and getRoutes returns the routes list itself.
 */
package com.cyrotia.audioguide.data.places;

import com.cyrotia.mtg.model.mobile.Route;

import java.util.List;

/**
 * A destination and its cities, as the destinations call returns them.
 */
public final class CitiesContainer {
    public String id;
    public String name;
    public List<City> cities;
    // The destination's pictures (file names), the first of which stands behind the POI pages
    public String[] photos;
    // The destination's walking routes
    public List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }

    public static final class City {
        public String id;
        public String name;
    }
}
