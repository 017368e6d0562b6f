/*
 * A planner node with an id, a name and a mutable selected flag. getChildren returns the live
 * list, so callers add stops to it directly.
 */
package menu;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the route planner: a route with its stops as children, or a stop, which the user
 * selects or not.
 */
public final class RouteData {
    public final String id;
    public final String name;
    public boolean selected;
    private final List<RouteData> children = new ArrayList<>();

    public RouteData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public List<RouteData> getChildren() {
        return children;
    }
}
