/*
 * Dialog button handler that selects the hotel name captured at construction by calling the
 * activity's selectHotel with it and the stored view.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.view.View;

// Continues with the selected hotel name
public final class HotelNameEnterListener implements DialogInterface.OnClickListener {

    public final HotelInfoHotelAndCityEnterActivity activity;
    public final String name;
    public final View view;

    public HotelNameEnterListener(HotelInfoHotelAndCityEnterActivity activity, String name, View view) {
        this.activity = activity;
        this.name = name;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and pressed button are ignored, so the click alone selects the stored name.
        activity.selectHotel(name, view);
    }
}
