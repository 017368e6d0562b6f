/*
 * Listens to Play Core install states and acts only on DOWNLOADED, branching on the activity's
 * updateAction. A value of 1 shows the complete-update dialog, and 2 unregisters this listener and
 * completes the update at once. Any other value leaves the downloaded update untouched.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

/** Reacts to finished downloads of an in-app update. */
public final class InstallStateListener implements InstallStateUpdatedListener {
    public final HotelInfoHotelAndCityEnterActivity activity;

    public InstallStateListener(HotelInfoHotelAndCityEnterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            if (activity.updateAction == 1) {
                activity.dialogForCompleteUpdateAndUnregister();
                return;
            }
            if (activity.updateAction == 2) {
                // The listener is removed first, then completeUpdate installs the downloaded
                // update.
                activity.unregisterInstallStateUpdListener();
                activity.appUpdateManager.completeUpdate();
            }
        }
    }
}
