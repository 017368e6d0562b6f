/*
 * Wraps a content Route together with the integer id the screens pass around. Name and summary are
 * read from the source on each call.
 */
package map;

import com.cyrotia.mtg.model.mobile.Route;

/**
 * A route as the route screens show it: the content's route under the number the screens pass
 * on (0 is the free walk, the map without a route).
 */
public class NumberedRoute {
    public final Route source;
    private final int id;

    public NumberedRoute(Route source, int id) {
        this.source = source;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return source.getName();
    }

    public String getSummary() {
        return source.getSummary();
    }
}
