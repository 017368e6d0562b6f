/*
 * hide posts the change to the view's own queue, so it runs on the main thread; a null view is
 * ignored.
 */
package views;

import android.view.View;

/**
 * View changes that may be asked for from any thread.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void hide(View view) {
        if (view != null) {
            view.post(() -> view.setVisibility(View.GONE));
        }
    }
}
