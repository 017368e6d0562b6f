/*
 * One dialog click listener serves two screens, and kind picks which one. Kind 0 casts the
 * activity to the hotel enter screen and reads the payload as a city id. Any other kind casts the
 * activity to the services screen and reads the payload as a region. Kind, activity and payload
 * must agree at construction, because a mismatch throws ClassCastException only at click time.
 * Kind 0 clears entries from the AppData timer and percent maps keyed by city and hotel id, and
 * the other kind hands off to a permission listener.
 */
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
    /**
     * Selects the branch in onClick: 0 takes the download-cancel path and any other value takes
     * the permission path.
     */
    public final int kind;
    public final AGActionBarActivity activity;
    /**
     * Holds a city id String for kind 0 and a RegionLocation for any other kind.
     */
    public final Object payload;

    public DialogActionListener(AGActionBarActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // Drops the DLS timers and download progress of the city and the hotel, then resets the hotel flow.
                HotelInfoHotelAndCityEnterActivity activity = (HotelInfoHotelAndCityEnterActivity) this.activity;
                String cityId = (String) payload;
                // Map and city download timers are keyed by the same city id; each timer found is
                // cancelled before its entry is removed, so its scheduled task stops and does not
                // merely lose its map entry.
                Object mapTimer = AppData.getInstance().getMapDownloadTimers().get(cityId);
                if (mapTimer != null) {
                    ((Timer) mapTimer).cancel();
                    AppData.getInstance().getMapDownloadTimers().remove(cityId);
                }
                Object cityTimer = AppData.getInstance().getCityDownloadTimers().get(cityId);
                if (cityTimer != null) {
                    ((Timer) cityTimer).cancel();
                    AppData.getInstance().getCityDownloadTimers().remove(cityId);
                }
                // The city percent entry is removed whether or not a timer existed.
                AppData.getInstance().getCitiesTotalPercents().remove(cityId);
                // The hotel id comes from preferences, not the payload, so the hotel whose timer
                // is cancelled is the one currently stored.
                String hotelId = PreferencesManager.instance.getHotelId();
                Object hotelTimer = AppData.getInstance().getHotelDownloadTimers().get(hotelId);
                if (hotelTimer != null) {
                    ((Timer) hotelTimer).cancel();
                    AppData.getInstance().getHotelDownloadTimers().remove(hotelId);
                }
                AppData.getInstance().getHotelsPercents().remove(hotelId);
                // Passes the activity's own cityDownloadState field along with the city id.
                activity.clearCityDownload(cityId, activity.cityDownloadState);
                // statusImage can be null here, so the cancel icon is set only when the view
                // exists.
                if (activity.statusImage != null) activity.statusImage.setImageResource(R.drawable.cancel);
                // Runs only after the hotel's old Timer has been cancelled and removed, and before
                // resetHotelState.
                AppData.getInstance().startTimerForHotel();
                activity.resetHotelState();
                return;
            }
            default: {
                // Asks for the location permissions and continues with the given region.
                HotelInfoServicesActivity servicesActivity = (HotelInfoServicesActivity) this.activity;
                // Throws ClassCastException if the payload is not a RegionLocation.
                RegionLocation region = (RegionLocation) payload;
                // LocationPermissionListener receives the region and continues once the permission request
                // is answered.
                servicesActivity.requestPermissionsCompat(AGActionBarActivity.LOCATION_PERMISSIONS, new LocationPermissionListener(servicesActivity, region));
                return;
            }
        }
    }
}
