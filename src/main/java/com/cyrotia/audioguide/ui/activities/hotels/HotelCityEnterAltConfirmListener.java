/*
 * Dialog button handler that passes the view, city and parameter map captured at construction to
 * the activity's confirmAlternativeEntry. It ignores which button was pressed, so any button it is
 * attached to triggers the alternative path.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.view.View;

import java.util.Map;

// Continues with the entered data the alternative way after the user has confirmed
public final class HotelCityEnterAltConfirmListener implements DialogInterface.OnClickListener {

    public final HotelInfoHotelAndCityEnterActivity activity;
    public final View view;
    public final String city;
    /**
     * Only the reference is kept, so confirmAlternativeEntry sees the map as it is at click time.
     */
    public final Map params;

    public HotelCityEnterAltConfirmListener(HotelInfoHotelAndCityEnterActivity activity, View view, String city, Map params) {
        this.activity = activity;
        this.view = view;
        this.city = city;
        this.params = params;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.confirmAlternativeEntry(view, city, params);
    }
}
