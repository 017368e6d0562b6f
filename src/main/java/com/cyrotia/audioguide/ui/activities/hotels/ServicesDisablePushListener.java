/*
 * Handles the confirming button of the disable-push dialog. When online, it moves the current
 * hotel into the disabled push owners in the preferences and unsubscribes from push. When offline,
 * it only tells the user.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.prefs.PreferencesManager;

import network.NetworkUtils;

// Confirmed disabling of push for the current hotel.
public final class ServicesDisablePushListener implements DialogInterface.OnClickListener {

    /**
     * The screen whose resources give the offline message.
     */
    public final HotelInfoServicesActivity activity;

    public ServicesDisablePushListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Without a network a toast is shown and the preferences stay unchanged.
        if (!NetworkUtils.isNetworkAvailable()) {
            AGActionBarActivity.showToast(
                    activity.getResources().getString(R.string.network_unavailable));
            return;
        }
        // The current hotel joins the disabled owners and leaves the enabled and must-be owners.
        // The owner to unsubscribe is cleared before unsubscribing.
        PreferencesManager.instance.addDisPushOwner(
                PreferencesManager.instance.getHotelId());
        PreferencesManager.instance.removeEnPushOwner(
                PreferencesManager.instance.getHotelId());
        PreferencesManager.instance.removeMustBePushOwner(
                PreferencesManager.instance.getHotelId());
        PreferencesManager.instance.setOwnerIdToUnsubscribe(null);
        // Runs last, after the owner lists and the owner to unsubscribe are already updated; its
        // return, if any, is not used.
        FirebaseService.unsubscribeFromPush();
    }
}
