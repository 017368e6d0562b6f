package com.cyrotia.audioguide.data.places;

import java.util.List;

/**
 * A destination and its cities, as the destinations call returns them.
 */
public final class CitiesContainer {
    public String id;
    public String name;
    public List<City> cities;

    public static final class City {
        public String id;
        public String name;
    }
}
