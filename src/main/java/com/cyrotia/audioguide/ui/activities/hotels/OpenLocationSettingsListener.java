/*
 * Dialog button handler that opens the system location source settings screen from the services
 * activity, whichever button it is attached to.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

// Opens the system location settings.
public final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {

    public final HotelInfoServicesActivity activity;

    public OpenLocationSettingsListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A plain startActivity with no result request, so the activity is not called back when
        // the user returns.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
