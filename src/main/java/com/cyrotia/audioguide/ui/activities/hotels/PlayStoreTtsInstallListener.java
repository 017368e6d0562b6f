package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import log.Logger;

/** Opens the Play Store page of the Google Text-to-Speech engine. */
public final class PlayStoreTtsInstallListener implements DialogInterface.OnClickListener {
    public final HotelInfoHotelAndCityEnterActivity activity;

    public PlayStoreTtsInstallListener(HotelInfoHotelAndCityEnterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The request code lets onActivityResult tell this return from the store apart from
            // other results.
            activity.startActivityForResult(
                    new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                            "market://details?id=com.google.android.tts")),
                    HotelInfoHotelAndCityEnterActivity.TTS_INSTALL_REQUEST);
        } catch (ActivityNotFoundException e) {
            // Without an app that handles market: URIs the start fails; the error is only logged.
            Logger.error("HotelInfoHotelAndCityEnterActivity",
                    "Failed ti install Google TTS from Google Play", e);
        }
    }
}
