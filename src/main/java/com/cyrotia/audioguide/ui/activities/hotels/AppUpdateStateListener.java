/*
 * Reacts to Play in-app update state reports for the services activity and acts only when the
 * status is DOWNLOADED. For update type 1 it shows a dialog whose restart button runs
 * RestartAfterUpdateAction. For type 2 it calls completeUpdate directly. In both cases it
 * unregisters itself, so later reports are not handled; any other type does nothing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.cyrotia.audioguide.solothurn.R;

import dialogs.DialogFactory;

import java.util.Objects;

public final class AppUpdateStateListener implements InstallStateUpdatedListener {
    public final HotelInfoServicesActivity activity;

    public AppUpdateStateListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateUpdate(InstallState state) {
        Objects.requireNonNull(activity);
        Dialog dialog;
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            if (activity.updateType == 1) {
                dialog = DialogFactory.DialogBuilder.INSTANCE.createMessageDialog(activity, null, activity.getString(R.string.update_just_download), activity.getString(R.string.restart), new RestartAfterUpdateAction(activity), R.layout.alert_dialog);
                // A tap outside the dialog does not close it, so the restart button stays on
                // screen.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                activity.unregisterInstallStateUpdListener();
            } else {
                if (activity.updateType == 2) {
                    activity.unregisterInstallStateUpdListener();
                    activity.appUpdateManager.completeUpdate();
                }
            }
        }
    }
}
