/*
 * Handles the user's confirmation to enable push for the current hotel. The checks run in order.
 * With no network, it shows a toast and stops. If push is not allowed for the app name, it shows a
 * dialog that leads to the system settings and stops. Only when both checks pass does it record
 * the hotel as an enabled push owner, remove it from the disabled owners and subscribe through
 * FirebaseService.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.prefs.PreferencesManager;

import dialogs.DialogFactory;

import network.NetworkUtils;

// Confirmation from the user to enable push
public final class PushPermissionDialogListener implements DialogInterface.OnClickListener {

    public final HotelInfoServicesActivity activity;

    public PushPermissionDialogListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Checked first, so nothing is shown or changed in preferences while offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            AGActionBarActivity.showToast(
                    activity.getResources().getString(R.string.network_unavailable));
            return;
        }
        if (!AGActionBarActivity.isPushAllowed(
                activity, AGApplication.instance.getString(R.string.app_name_any))) {
            // The positive button goes to the settings through PushSettingsListener. The cancel
            // button gets null as its listener.
            DialogFactory.DialogBuilder.INSTANCE.createDialog(
                    activity,
                    "",
                    activity.getString(R.string.allow_push),
                    activity.getString(R.string.go_to_settings),
                    activity.getString(R.string.text_button_cancel),
                    new PushSettingsListener(activity),
                    null,
                    R.layout.alert_dialog_white).show();
            return;
        }
        // Both preference updates use the current hotel id and run before subscribeToPush, so they
        // are written whatever the subscription call then does.
        PreferencesManager.instance.addEnPushOwner(
                PreferencesManager.instance.getHotelId());
        PreferencesManager.instance.removeDisPushOwner(
                PreferencesManager.instance.getHotelId());
        FirebaseService.subscribeToPush();
    }
}
