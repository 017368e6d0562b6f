/*
 * Receives orientation changes at the normal sensor rate and forwards each angle in degrees to the
 * photo screen's updateOrientation.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/** Forwards device orientation changes to the photo screen. */
public final class TakePhotoOrientationListener extends OrientationEventListener {
    public final HotelInfoTakePhotoActivity activity;

    public TakePhotoOrientationListener(HotelInfoTakePhotoActivity activity, Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // The value is passed unfiltered, including ORIENTATION_UNKNOWN (-1) when the device lies
        // flat.
        activity.updateOrientation(degrees);
    }
}
