package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/**
 * Installs the downloaded update: the app restarts into it.
 */
public final class RestartAfterUpdateAction implements DialogInterface.OnClickListener {
    public final AGActionBarActivity activity;

    public RestartAfterUpdateAction(AGActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.appUpdateManager.completeUpdate();
    }
}
