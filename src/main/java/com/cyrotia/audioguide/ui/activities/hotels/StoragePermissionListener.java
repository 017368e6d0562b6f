/*
 * Ends the storage permission request the same way whatever the answer, because both callbacks
 * call the entry screen's resetHotelState(), so the flow goes on after a denial too.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;

/**
 * On the storage permission's answer (asked before Android 11, where the content is kept),
 * forgets the hotel as the entry screen's reset does.
 */
public final class StoragePermissionListener extends PermissionRequestListener {
    /**
     * The entry screen that is reset on either answer.
     */
    public final HotelInfoHotelAndCityEnterActivity activity;

    public StoragePermissionListener(HotelInfoHotelAndCityEnterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionsGranted() {
        activity.resetHotelState();
    }

    @Override
    public void onPermissionsDenied() {
        activity.resetHotelState();
    }
}
