/*
 * Runs one of four background jobs picked by type, with its two inputs passed untyped and cast
 * inside run. Chat start-up fetches and sends chat data on a two-thread pool, posts a success or
 * error runnable to the activity's UI thread, and quits the handler thread it was given. The video
 * and image jobs call straight into the messages activity. The subscribe job registers a sender
 * for push notifications over HTTP and records the sender id in preferences so later runs skip it.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.HandlerThread;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.callbacks.ShowErrorRunnable;
import app.callbacks.UiTask;
import app.prefs.PreferencesManager;
import background.ActionRunnable;
import log.Logger;
import network.NetworkUtils;

public final class ChatBackgroundTask implements Runnable {

    /**
     * Meaning depends on type: an activity and its HandlerThread for 0, the messages activity and
     * a file name for 1, a BitmapLoadListener and a ChatEntry for 2, a sender id and device token
     * for 3.
     */
    public final Object first;
    public final Object second;
    public final int type;

    public ChatBackgroundTask(Object first, Object second, int type){
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // 0 is chat start-up, 1 opens a video, 2 shows a received image, 3 subscribes a sender to
        // notifications.
        switch (type) {
            case 0:
                ChatStartActivity activity = (ChatStartActivity) first;
                HandlerThread handlerThread = (HandlerThread) second;
                boolean loaded;
                try {
                    // Two threads let the fetcher and the sender run at the same time when a user
                    // already exists; the pool is shut down in finally on every path.
                    ExecutorService service = Executors.newFixedThreadPool(2);
                    try {
                        ChatDB db = activity.chatDB;
                        Future<?> future = null;
                        // The lookup result is stored on the activity as well as tested. With no
                        // stored user the fetch must finish before the sender starts; otherwise
                        // both are submitted together and then awaited, fetch first.
                        if ((activity.currentUser = db.getChatUserById(null)) == null) {
                            service.submit(new ChatSetup.ChatFetcher()).get();
                            if (!ChatSetup.syncing) {
                                service.submit(new ChatSetup.ChatSender(null)).get();
                            }
                        } else {
                            Future<?> initFuture = service.submit(new ChatSetup.ChatFetcher());
                            if (!ChatSetup.syncing) {
                                future = service.submit(new ChatSetup.ChatSender(null));
                            }
                            initFuture.get();
                            if (future != null) {
                                future.get();
                            }
                        }
                        loaded = true;
                    } catch (Exception e) {
                        Logger.error("ChatStartActivity", "Exception!!!", e);
                        loaded = false;
                    } finally {
                        service.shutdown();
                    }
                } catch (Throwable e) {
                    activity.runOnUiThread(new UiTask(activity, 1));
                    handlerThread.quit();
                    throw e;
                }
                if (loaded) {
                    activity.runOnUiThread(new ActionRunnable(activity, 1));
                } else {
                    activity.runOnUiThread(new ShowErrorRunnable(activity, 1));
                }
                handlerThread.quit();
                break;
            case 1:
                CustomHolderMessagesActivity customActivity = (CustomHolderMessagesActivity) first;
                String fileName = (String) second;
                customActivity.openVideo(fileName, customActivity.getString(R.string.chat_video_title));
                break;
            case 2:
                BitmapLoadListener listener = (BitmapLoadListener) first;
                ChatEntry entry = (ChatEntry) second;
                CustomHolderMessagesActivity.addImageMessage(listener.activity, entry);
                break;
            case 3:
                String senderId = (String) first;
                String deviceToken = (String) second;

                // The lock shared with FirebaseService makes the membership check, the request and
                // the preference update one step, so two runs of this job for the same sender
                // cannot both subscribe it.
                synchronized (FirebaseService.lock) {
                    if (!PreferencesManager.instance.getRegisteredUsersIds().contains(senderId)) {
                        // Sets the token HttpRequestHelper uses before the request is built.
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        FirebaseRequest request = new FirebaseRequest();
                        request.setDeviceCode(NetworkUtils.getDeviceCode());
                        request.setDeviceToken(deviceToken);
                        request.setDeviceOS("Android");
                        request.setOwnerId("user_" + senderId);
                        ResponseHolder responseHolder =
                                HttpRequestHelper.sendHttpRequest(
                                        "https://api.example/rest/notifications/subscribe",
                                        request, ResponseData.class);
                        // The sender counts as registered only when a response arrived and it
                        // carries no response code; otherwise nothing is saved and a later run
                        // tries again.
                        if (responseHolder != null && responseHolder.getResponse() != null) {
                            if (responseHolder.getResponseCode() == null) {
                                Set<String> registeredUsers = PreferencesManager.instance.getRegisteredUsersIds();
                                registeredUsers.add(senderId);
                                // commit writes synchronously, so the set is stored before the
                                // lock is released.
                                PreferencesManager.instance.preferences.edit()
                                        .putStringSet("registered_users_ids", registeredUsers).commit();
                            }
                        }
                    }
                }
                break;
        }
    }
}
