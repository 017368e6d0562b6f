/*
 * Wraps vtm's MapView with the calls the app's map code uses. Each app Marker is mapped to the vtm
 * item added to the layers, and routes are added and removed as layers. Centre, zoom and bearing
 * go through the map position. zoomToPoints() fits a set of points, and fromScreen() and
 * markerAt() convert between view pixels and map places.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.mtg.model.mobile.LatLng;

import org.oscim.android.MapView;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tile;
import org.oscim.layers.marker.MarkerItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.filter.FloatCallback;
import app.filter.MapRoute;

/**
 * The app's map on vtm: the app's markers and routes become vtm's marker items and layers, its
 * positions vtm's map position (the map fits points as vtm fits a bounding box).
 */
public class VtmMapViewAdapter extends MapView {
    // The zoom levels a fit stays within
    static final int MIN_ZOOM = 2;
    static final int MAX_ZOOM = 18;
    // How near (in dp) a tap must be to a marker to hit it
    static final float HIT_DP = 24;
    /**
     * Kept in insertion order, so markerAt() checks markers in the order they were added.
     */
    private final Map<Marker, MarkerItem> markers = new LinkedHashMap<>();
    /**
     * Only stored here, by setUserLocationTrackingMode().
     */
    public TrackingMode trackingMode = TrackingMode.NONE;

    public VtmMapViewAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Map<Marker, MarkerItem> getMarkers() {
        return markers;
    }

    public void addMarker(Marker marker) {
        LatLng p = marker.getPoint();
        MarkerItem item = new MarkerItem(marker, "", "", new GeoPoint(p.getLat(), p.getLng()));
        markers.put(marker, item);
        layers().add(item);
    }

    public void removeMarker(Marker marker) {
        layers().remove(markers.remove(marker));
    }

    // Takes the markers off the map, and out of the list
    public void removeMarkers(List<Marker> list) {
        for (Marker marker : list) {
            removeMarker(marker);
        }
        // Clears the caller's list too, which is how RouteEditor empties its markers.
        list.clear();
    }

    public void addPath(MapRoute path) {
        layers().add(path);
    }

    public void removePath(MapRoute path) {
        layers().remove(path);
    }

    public LatLng getMapCenter() {
        MapPosition position = getMapPosition();
        return new LatLng(position.getLatitude(), position.getLongitude());
    }

    public void setMapCenter(LatLng center) {
        setMapPosition(getMapPosition().setPosition(center.getLat(), center.getLng()));
    }

    public float getZoomLevel() {
        return (float) getMapPosition().getZoom();
    }

    public void setZoomLevel(float zoom) {
        setMapPosition(getMapPosition().setZoom(zoom));
    }

    public float getMapRotation() {
        return getMapPosition().getBearing();
    }

    public void setUserLocationTrackingMode(TrackingMode mode) {
        trackingMode = mode;
    }

    // Centres the map on the points at the largest zoom that shows them all, and tells the zoom
    public void zoomToPoints(List<LatLng> points, FloatCallback callback) {
        // With no points, the map stays as it is and the callback is not told.
        if (points.isEmpty()) {
            return;
        }
        List<GeoPoint> geoPoints = new ArrayList<>();
        for (LatLng p : points) {
            geoPoints.add(new GeoPoint(p.getLat(), p.getLng()));
        }
        MapPosition position = getMapPosition();
        // Width and height of at least 1 give a nonzero size even before the view is laid out.
        position.setByBoundingBox(new BoundingBox(geoPoints), Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        // The fitted zoom is held within 2..18: a fit that comes out at 20 is set to 18, and one
        // at 1 is set to 2.
        position.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.getZoom())));
        setMapPosition(position);
        if (callback != null) {
            // Tells the zoom as read back from the map after it was set.
            callback.onFloatValue(getZoomLevel());
        }
    }

    // The place on the map under a point of the view
    public LatLng fromScreen(float x, float y) {
        MapPosition position = getMapPosition();
        // size is the world's width in pixels at this scale; dividing a pixel offset by it gives
        // an offset in the same units as the position's x and y.
        double size = position.getScale() * Tile.SIZE;
        // The offset is taken from the view's centre, which is where the position's x and y lie.
        return new LatLng(MercatorProjection.toLatitude(position.getY() + (y - getHeight() / 2f) / size),
                MercatorProjection.toLongitude(position.getX() + (x - getWidth() / 2f) / size));
    }

    // The marker nearest to a point of the view, if one is near enough to be hit
    public Marker markerAt(float x, float y) {
        MapPosition position = getMapPosition();
        double size = position.getScale() * Tile.SIZE;
        // The hit radius in pixels: 24 dp at a density of 3 is 72 px.
        double best = HIT_DP * getResources().getDisplayMetrics().density;
        Marker hit = null;
        for (Marker marker : markers.keySet()) {
            double dx = (MercatorProjection.longitudeToX(marker.getPoint().getLng()) - position.getX()) * size + getWidth() / 2f - x;
            double dy = (MercatorProjection.latitudeToY(marker.getPoint().getLat()) - position.getY()) * size + getHeight() / 2f - y;
            // Each hit narrows the radius to its own distance, so the nearest marker wins. With
            // markers 30 px and 50 px away, the first is kept; at equal distance, the later one
            // wins.
            if (Math.hypot(dx, dy) <= best) {
                best = Math.hypot(dx, dy);
                hit = marker;
            }
        }
        return hit;
    }
}
