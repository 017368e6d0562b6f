/*
 * Timer task that posts a partner search to the UI thread once two seconds have passed since
 * lastSearchEditTime; while that time is 0 it does nothing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.SystemClock;

import log.Logger;

import java.util.TimerTask;

public final class PartnersHistoryPollTask extends TimerTask {
    public final HotelInfoPartnersHistoryActivity activity;

    public PartnersHistoryPollTask(HotelInfoPartnersHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            if (activity.lastSearchEditTime == 0L) {
                return;
            }

            // Start the search once 2 seconds have passed since the last edit
            if (SystemClock.uptimeMillis() >= activity.lastSearchEditTime + 2000L) {
                try {
                    // The task does not reset lastSearchEditTime, so every later tick past the two
                    // seconds posts another search until something else changes it.
                    activity.runOnUiThread(new SearchPartnersRunnable(activity));
                } catch (Exception e) {
                    Logger.error("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
                }

            }
        } catch (Exception e) {
            return;
        }

    }
}
