/*
 * Runs on a HandlerThread and may run a chat fetch, depending on the stored count of hotels with
 * active chat, a non-empty token and network availability. It then refills the AppData container
 * and finally quits the thread. With a count below 2 the fetch runs whenever token and network
 * allow. With 2 or more it also needs a stored hotel id that is not among the allowed hotels in
 * ChatDB. Fetch failures are logged and the refill still runs, while an exception elsewhere skips
 * the refill, is logged, and still reaches the finally block.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.HandlerThread;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.activities.chat.AllowedHotel;
import com.cyrotia.audioguide.ui.activities.chat.ChatSetup;

import log.Logger;
import network.NetworkUtils;
import app.prefs.PreferencesManager;

/** Background hotel data sync: fetch the chat data if needed and refresh the app data container. */
public final class HotelDataSyncRunnable implements Runnable {
    /**
     * The thread this runnable runs on; it is quit at the end of run, so each thread serves one
     * run only.
     */
    public final HandlerThread thread;

    public HotelDataSyncRunnable(HandlerThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        try {
            // getToken() is called with isEmpty() directly, so the token must not be null; if it
            // is, the outer catch logs the exception and the container refill is skipped.
            if (PreferencesManager.instance.getHotelsWithActiveChatExist() < 2 && !HotelInfoPreferences.getToken().isEmpty() && NetworkUtils.isNetworkAvailable())
                try {
                    new ChatSetup.ChatFetcher().call();
                } catch (Exception ex) {
                    Logger.error("HotelInfoPOIBusinessActivity", "Exception!!!", ex);
                }
            else if (PreferencesManager.instance.getHotelsWithActiveChatExist() >= 2 && !HotelInfoPreferences.getToken().isEmpty() && NetworkUtils.isNetworkAvailable() && PreferencesManager.instance.getHotelId() != null)
                try {
                    // Fetch only when the current hotel is not among the allowed ones yet
                    boolean create = true;
                    // Scans every allowed hotel; a single id match clears create and ends the
                    // loop.
                    for (AllowedHotel hotel : ChatDB.getInstance().getAllAllowedHotels()) {
                        if (PreferencesManager.instance.getHotelId().equals(hotel.hotelId)) {
                            create = false;
                            break;
                        }
                    }
                    if (create) new ChatSetup.ChatFetcher().call();
                } catch (Exception ex) {
                    Logger.error("HotelInfoPOIBusinessActivity", "Exception!!!", ex);
                }
            // Reached after either fetch branch or when neither applies; the flags are passed as
            // true and false.
            JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
        } catch (Exception ex) {
            Logger.error("HotelInfoPOIBusinessActivity", "Exception!!!", ex);
        } finally {
            // Runs in finally so the looper stops even after an exception; quitSafely still
            // handles messages that are already due.
            thread.quitSafely();
        }
    }
}
