package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

/**
 * Installs the downloaded update: the app restarts into it.
 */
public final class RestartAfterUpdateAction implements DialogInterface.OnClickListener {
    public final HotelInfoServicesActivity activity;

    public RestartAfterUpdateAction(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.appUpdateManager.completeUpdate();
    }
}
