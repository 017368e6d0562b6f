/*
 * Background job for a HandlerThread that, by its type, either pushes the chat's pending changes
 * or prepares the chat and reloads app data. In the second case it decides from preferences, the
 * token, the network and the stored allowed hotels whether to run ChatFetcher. It then fills the
 * app data container. Errors are logged, never rethrown. Each path quits the thread in a finally
 * block, so a thread carries out this one job.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.HandlerThread;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.JsonRequestHelper;

import java.util.List;

import log.Logger;
import network.NetworkUtils;
import app.prefs.PreferencesManager;

public final class ChatPreloadRunnable implements Runnable {
    public final HandlerThread thread;
    public final int type;

    public ChatPreloadRunnable(HandlerThread callingThread, int typeToLoad) {
        super();
        type = typeToLoad;
        thread = callingThread;
    }

    @Override
    public final void run() {
        switch (type) {
            // Type 0 only sends the chat's unsent changes and media. Any other type sets up the
            // chat database if needed and then refills the app data container.
            case 0:
                try {
                    // ChatSender is built with null and its result is ignored; only a thrown error
                    // is acted on, by logging.
                    new ChatSetup.ChatSender(null).call();
                } catch (Exception x) {
                    Logger.error(
                            "ChatUserProfileActivity",
                            "Exception!!!",
                            x
                    );
                } finally {
                    thread.quitSafely();
                }
                return;
            default:
                try {
                    // Network state is read once and reused by both branches.
                    boolean connected = NetworkUtils.isNetworkAvailable();
                    try {
                        // With fewer than 2 hotels with active chat, a non-empty token and a
                        // connection, the fetch always runs. For example, 1 hotel with a token and
                        // network fetches here, while 2 hotels move on to the check of the current
                        // hotel.
                        if ((
                                PreferencesManager.instance.getHotelsWithActiveChatExist() < 2 &&
                                        !HotelInfoPreferences.getToken().isEmpty() &&
                                        connected
                        )){
                            new ChatSetup.ChatFetcher().call();
                        } else if (
                                (
                                        connected &&
                                                PreferencesManager.instance.getHotelsWithActiveChatExist() >= 2 &&
                                                !HotelInfoPreferences.getToken().isEmpty() &&
                                                connected &&
                                                PreferencesManager.instance.getHotelId() != null
                                )
                        ) {
                            // This branch also needs a current hotel id, since it is compared
                            // against each allowed hotel.
                            ChatDB db = ChatDB.getInstance();

                            boolean needDbDownload = true;

                            // The database is loaded only when the current hotel is not among the allowed ones
                            List<AllowedHotel> allowedHotels = db.getAllAllowedHotels();
                            // The loop does not stop at a match, but any match clears the flag.
                            // With allowed hotels A and B and a current hotel B, no fetch happens.
                            for (AllowedHotel allowedHotel : allowedHotels) {
                                if (PreferencesManager.instance.getHotelId().equals(allowedHotel.getHotelId())) {
                                    needDbDownload = false;
                                }
                            }

                            if (needDbDownload) {
                                new ChatSetup.ChatFetcher().call();
                            }
                        }
                    } catch (Exception x2) {
                        Logger.error(
                                "HotelInfoParentForLoadPartnerActivity",
                                "Exception!!!",
                                x2
                        );
                    }

                    // This runs even when the chat step failed, because that step has its own try;
                    // only an error from here reaches the outer catch.
                    JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);

                } catch (Exception x) {
                    Logger.error(
                            "HotelInfoParentForLoadPartnerActivity",
                            "Exception!!!",
                            x
                    );
                } finally {
                    // The thread is quit whether the refill succeeded or threw.
                    thread.quitSafely();
                }
                return;
        }
    }
}
