/*
 * Sets or clears the distance base point for a POI. When the flag given at construction is false,
 * the point becomes the base point at once. When it is true, a confirmation dialog asks first; its
 * yes button clears the AppData distance POI and the distance helper, then refreshes distances,
 * markers and route. In both cases the menu closes and the POI is selected right away, without
 * waiting for any dialog answer.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

import dialogs.DialogFactory;
import map.PoiItem;

/** Uses the point as base point or, if it already is one, asks to stop using it. */
public final class PointOptionClickListener implements View.OnClickListener {

    public final FastMapActivity activity;
    /**
     * Captured when the listener was built and not re-read at click time.
     */
    public final boolean isBasePoint;
    public final PoiItem point;

    public PointOptionClickListener(FastMapActivity outer, boolean isBasePoint, PoiItem point) {
        this.activity = outer;
        this.isBasePoint = isBasePoint;
        this.point = point;
    }

    @Override
    public void onClick(View v) {
        if (!isBasePoint) {
            activity.useAsBasePoint(point);
        } else {
            DialogFactory.DialogBuilder.INSTANCE.createDialog(v.getContext(),
                    "",
                    activity.getResources().getString(R.string.dont_use_as_base_point),
                    v.getContext().getString(R.string.answer_yes),
                    v.getContext().getString(R.string.text_button_cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The shared distance POI is cleared before the helper and the updates
                            // run, so they all work without a base point.
                            AppData.getInstance().setDistancePoi(null);
                            activity.distanceHelper.clear();
                            activity.updateDistances();
                            activity.updateMarkers();
                            activity.updateRoute();
                        }
                    },
                    null,
                    R.layout.alert_dialog_planning)
                    .show();
        }
        // This runs right after show(), so the menu closes while the dialog is still open.
        activity.pointMenu.dismiss();
        activity.selectPoi(point);
    }
}
