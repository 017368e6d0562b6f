/*
 * Turns off push for the current hotel, but only when a network is available. It updates the
 * hotel's entries in the preference lists and then unsubscribes through FirebaseService.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import network.NetworkUtils;
import app.prefs.PreferencesManager;

import java.util.Objects;

/**
 * Turns push off for the current hotel. Without a network, nothing changes.
 */
public final class DisablePushClickListener implements DialogInterface.OnClickListener {
    public final HotelInfoInformationActivity activity;

    public DisablePushClickListener(HotelInfoInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A null activity throws here, before any preference is touched.
        Objects.requireNonNull(activity);
        if (!NetworkUtils.isNetworkAvailable()) {
            // Offline, only a toast is shown; the preferences and the subscription stay unchanged.
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
        } else {
            // The hotel id moves to the disabled owners and leaves the enabled and must-be lists.
            // The pending unsubscribe owner is cleared before unsubscribing.
            PreferencesManager.instance.addDisPushOwner(PreferencesManager.instance.getHotelId());
            PreferencesManager.instance.removeEnPushOwner(PreferencesManager.instance.getHotelId());
            PreferencesManager.instance.removeMustBePushOwner(PreferencesManager.instance.getHotelId());
            PreferencesManager.instance.setOwnerIdToUnsubscribe(null);
            // Unsubscribing happens last, after the lists already show the hotel as disabled.
            FirebaseService.unsubscribeFromPush();
        }
    }
}
