/*
 * Handles the dialog button that turns on push notifications for the current hotel. Without a
 * network it only shows a toast. If the system does not allow pushes for the app, it opens a
 * dialog whose settings button runs PushSettingsListener. Otherwise it adds the hotel id to the
 * enabled push owners, removes it from the disabled ones, and subscribes through FirebaseService.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import dialogs.DialogFactory;
import network.NetworkUtils;
import app.prefs.PreferencesManager;

import java.util.Objects;

public final class EnableNotificationsClickListener implements DialogInterface.OnClickListener {
    public final HotelInfoInformationActivity activity;

    public EnableNotificationsClickListener(HotelInfoInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Objects.requireNonNull(activity);
        if (!NetworkUtils.isNetworkAvailable()) {
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
        } else {
            if (!AGActionBarActivity.isPushAllowed(activity, AGApplication.appContext.getString(R.string.app_name_any))) {
                // Notifications are blocked for the app: offer to open the system settings
                String message = activity.getString(R.string.allow_push);
                DialogFactory.DialogBuilder.INSTANCE.createDialog(activity, "", message, activity.getString(R.string.go_to_settings), activity.getString(R.string.text_button_cancel), new PushSettingsListener(activity), null, R.layout.alert_dialog_white).show();
            } else {
                // Both owner lists are updated before FirebaseService.subscribeToPush is called,
                // keyed by the hotel id PreferencesManager holds at this moment.
                PreferencesManager.instance.addEnPushOwner(PreferencesManager.instance.getHotelId());
                PreferencesManager.instance.removeDisPushOwner(PreferencesManager.instance.getHotelId());
                FirebaseService.subscribeToPush();
            }
        }
    }
}
