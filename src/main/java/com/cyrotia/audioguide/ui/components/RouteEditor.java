/*
 * Draws one user route on the map and keeps its markers and line, so they can be taken off before
 * the next draw. Every change to the points redraws the whole route and stores it through
 * FavoritesHelper.
 */
package com.cyrotia.audioguide.ui.components;

import android.graphics.Color;
import android.graphics.Paint;

import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.filter.MapRoute;

/**
 * Shows a user's route on the map, a marker for each of its points (the point is the marker's
 * object) joined by a line, and changes its points.
 */
public final class RouteEditor {
    public final VtmMapViewAdapter mapView;
    public UserRoute route;
    /**
     * The markers now on the map for the route; removeMarkers() empties this list on each redraw.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * The blue stroke joining the points in their list order; null while no route is shown.
     */
    private MapRoute line;

    public RouteEditor(VtmMapViewAdapter mapView) {
        this.mapView = mapView;
    }

    // Shows the route (null: none) in place of the one shown
    public void setRoute(UserRoute route) {
        this.route = route;
        // Everything drawn before is taken off first, so redrawing the same route does not double
        // it.
        mapView.removeMarkers(markers);
        if (line != null) {
            mapView.removePath(line);
            line = null;
        }
        if (route != null) {
            line = new MapRoute();
            line.name = route.getName();
            line.paint = new Paint();
            line.paint.setColor(Color.BLUE);
            line.paint.setStyle(Paint.Style.STROKE);
            for (Point point : route.getPoints()) {
                LatLng position = new LatLng(point.getLat(), point.getLng());
                Marker marker = new Marker(position, point);
                markers.add(marker);
                mapView.addMarker(marker);
                line.addPoint(position);
            }
            mapView.addPath(line);
        }
        // Redraws the map whether or not a route was given.
        mapView.invalidate();
    }

    // Shows the route with a new point at the position, its last, and stores it among the user's routes
    public void addFavoritePoint(UserRoute route, LatLng position) {
        // The new point gets a random UUID as its id and goes after the others.
        route.getPoints().add(new Point(UUID.randomUUID().toString(), position.getLat(), position.getLng()));
        // The given route becomes the shown one, even if another route was shown.
        setRoute(route);
        FavoritesHelper.addFavoriteRoute(route);
    }

    // Takes the point off the route shown, one of the user's routes, and stores the route
    public void removePoint(Point point) {
        // Needs a route to be shown; with none, route is null and this line throws.
        route.getPoints().remove(point);
        setRoute(route);
        FavoritesHelper.addFavoriteRoute(route);
    }

    // Takes the point off the route shown, which is one of the user's stored routes
    public void removeFavoritePoint(Point point) {
        removePoint(point);
    }
}
