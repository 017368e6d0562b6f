/*
 * Holds one map route: its points in the order addPoint appends them, plus a name, title, Paint
 * and an untyped marker list.
 */
package app.filter;

import android.graphics.Paint;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

public final class MapRoute {
    public String name = null;
    public Paint paint;
    public ArrayList<LatLng> points = new ArrayList<>();
    public ArrayList markers = new ArrayList();
    public String title;

    public final void addPoint(LatLng latLng) {
        this.points.add(latLng);
    }
}
