package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.os.Build;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.prefs.PreferencesManager;

/** Dialog button actions of the hotel enter screen and of the services screen. */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AGActionBarActivity activity;

    public DialogChoiceListener(AGActionBarActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // kind 0 expects a HotelInfoHotelAndCityEnterActivity and any other value a
        // HotelInfoServicesActivity. A mismatch fails on the cast.
        switch (kind) {
            case 0: {
                // Below Android 11 the storage permission is requested first; otherwise the hotel state is reset directly.
                HotelInfoHotelAndCityEnterActivity activity = (HotelInfoHotelAndCityEnterActivity) this.activity;
                // On these versions the method ends here; StoragePermissionListener handles the permission
                // result.
                if (Build.VERSION.SDK_INT < 30) {
                    activity.requestPermissionsCompat(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StoragePermissionListener(activity));
                    return;
                }
                if (activity.statusImage != null) activity.statusImage.setImageResource(R.drawable.cancel);
                AppData.getInstance().startTimerForHotel();
                activity.resetHotelState();
                String cityId = PreferencesManager.instance.getHotelCityId();
                String destId = PreferencesManager.instance.getDestinationIdOrEmpty();
                // The hotel flow starts only when both ids equal this fixed destination. A null
                // from either lookup just skips it.
                if (destId != null && destId.equals(cityId) && destId.equals("6013cb190c0ab3a3829adfdc")) {
                    activity.startHotelFlow();
                    return;
                }
                return;
            }
            default: {
                // Records that the user answered the prompt as being outside, then resumes the services.
                HotelInfoServicesActivity servicesActivity = (HotelInfoServicesActivity) this.activity;
                servicesActivity.locationPromptShown = false;
                // exitReason and exitTime are static, so they outlive this activity instance and
                // are shared by all instances.
                HotelInfoServicesActivity.exitReason = HotelInfoServicesActivity.ExitReason.OUTSIDE_BY_USER_ANSWER;
                HotelInfoServicesActivity.exitTime = System.currentTimeMillis();
                // The time count is zeroed before resumeServices() runs.
                PreferencesManager.instance.setTimeCount(0);
                servicesActivity.resumeServices();
                return;
            }
        }
    }
}
