/*
 * Dialog button handler that passes the captured view, city and parameter map to the activity's
 * confirmEntry. The dialog and button index are not consulted, so any button it is attached to
 * confirms.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.view.View;

import java.util.Map;

// Continues with the entered data after the user has confirmed
public final class HotelCityEnterConfirmListener implements DialogInterface.OnClickListener {

    public final HotelInfoHotelAndCityEnterActivity activity;
    public final View view;
    public final String city;
    /**
     * Only the reference is stored, so changes made to the map before the click reach
     * confirmEntry.
     */
    public final Map params;

    public HotelCityEnterConfirmListener(HotelInfoHotelAndCityEnterActivity activity, View view, String city, Map params) {
        this.activity = activity;
        this.view = view;
        this.city = city;
        this.params = params;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.confirmEntry(view, city, params);
    }
}
