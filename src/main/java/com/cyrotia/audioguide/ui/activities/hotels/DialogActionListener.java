package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.util.Timer;

import app.prefs.PreferencesManager;

/**
 * Dialog button actions: cancel the pending city and hotel downloads, or request the location
 * permissions for the given region.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AGActionBarActivity activity;
    public final Object payload;

    public DialogActionListener(AGActionBarActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // kind 0 needs a HotelInfoHotelAndCityEnterActivity with a String city id as payload.
        // Other kinds need a HotelInfoServicesActivity with a RegionLocation.
        switch (kind) {
            case 0: {
                // Drops the DLS timers and download progress of the city and the hotel, then resets the hotel flow.
                HotelInfoHotelAndCityEnterActivity activity = (HotelInfoHotelAndCityEnterActivity) this.activity;
                String cityId = (String) payload;
                // Each timer is cancelled before its map entry is removed, so it stops firing. A
                // missing entry is skipped.
                Object tim = AppData.getInstance().getMapDownloadTimers().get(cityId);
                if (tim != null) {
                    ((Timer) tim).cancel();
                    AppData.getInstance().getMapDownloadTimers().remove(cityId);
                }
                Object tim2 = AppData.getInstance().getCityDownloadTimers().get(cityId);
                if (tim2 != null) {
                    ((Timer) tim2).cancel();
                    AppData.getInstance().getCityDownloadTimers().remove(cityId);
                }
                AppData.getInstance().getCitiesTotalPercents().remove(cityId);
                // The hotel comes from preferences rather than the payload, so it is whichever
                // hotel is stored at click time.
                String hotelId2 = PreferencesManager.instance.getHotelId();
                Object tim3 = AppData.getInstance().getHotelDownloadTimers().get(hotelId2);
                if (tim3 != null) {
                    ((Timer) tim3).cancel();
                    AppData.getInstance().getHotelDownloadTimers().remove(hotelId2);
                }
                AppData.getInstance().getHotelsPercents().remove(hotelId2);
                // Runs only after all timers and percentages for the city and hotel are removed;
                // the hotel state reset comes last.
                activity.clearCityDownload(cityId, activity.cityDownloadState);
                if (activity.statusImage != null) activity.statusImage.setImageResource(R.drawable.cancel);
                AppData.getInstance().startTimerForHotel();
                activity.resetHotelState();
                return;
            }
            default: {
                // Asks for the location permissions and continues with the given region.
                HotelInfoServicesActivity activity2 = (HotelInfoServicesActivity) this.activity;
                RegionLocation recommendation = (RegionLocation) payload;
                // HotelFlowCallback receives the region and continues once the permission request
                // is answered.
                activity2.requestPermissionsCompat(AGActionBarActivity.LOCATION_PERMISSIONS, new LocationPermissionListener(activity2, recommendation));
                return;
            }
        }
    }
}
