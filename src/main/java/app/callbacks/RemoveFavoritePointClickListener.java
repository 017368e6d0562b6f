/*
 * Closes and resets the point menu, then passes the captured point to the route editor's
 * removeFavoritePoint.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.favorites.Point;

/**
 * Closes the point menu and hands the point to the route editor.
 */
public final class RemoveFavoritePointClickListener implements View.OnClickListener {

    public final FastMapActivity activity;
    public final Point point;

    public RemoveFavoritePointClickListener(FastMapActivity outer, Point point) {
        this.activity = outer;
        this.point = point;
    }

    @Override
    public void onClick(View v) {
        activity.pointMenu.dismiss();
        activity.pointMenu.reset();
        // The point is the one captured when this listener was constructed.
        activity.routeEditor.removeFavoritePoint(point);
    }
}
