/*
 * Holds one route picture as a Drawable, fixed at construction.
 */
package map;

import android.graphics.drawable.Drawable;

/**
 * A route's picture, as the device holds it.
 */
public final class RouteImages {
    public final Drawable image;

    public RouteImages(Drawable image) {
        this.image = image;
    }
}
