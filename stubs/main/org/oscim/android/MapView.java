package org.oscim.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.oscim.core.MapPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for vtm-android's MapView, the OpenGL view that draws the map: vtm's map and viewport need
 * its native GL code, which does not load on a JVM. This plain view keeps what the code sets on it:
 * the map position (vtm's own MapPosition: centre, zoom, rotation as bearing) and the layers (the
 * markers and paths), and draws nothing.
 */
public class MapView extends View {
    /**
     * Here the position and layers sit on the view itself; in vtm they are reached through
     * MapView.map().
     */
    private final MapPosition position = new MapPosition();
    private final List<Object> layers = new ArrayList<>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        position.setZoomLevel(2);
    }

    // A copy of the map position
    public MapPosition getMapPosition() {
        MapPosition copy = new MapPosition();
        copy.copy(position);
        return copy;
    }

    public void setMapPosition(MapPosition mapPosition) {
        position.copy(mapPosition);
        invalidate();
    }

    public List<Object> layers() {
        return layers;
    }
}
