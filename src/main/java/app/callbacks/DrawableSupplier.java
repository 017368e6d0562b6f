/*
 * Declares a single method that returns a drawable icon.
 */
package app.callbacks;

import android.graphics.drawable.Drawable;

public interface DrawableSupplier {
    Drawable getIcon();
}
