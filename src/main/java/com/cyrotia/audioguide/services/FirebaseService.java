/*
 * Keeps the server's push subscriptions in step with the settings. Callers change the enabled,
 * disabled and must-be owner sets, then call subscribeToPush, which marks a sync due and queues
 * sync on one background thread. sync fetches the device's token and sends a subscribe for each
 * owner that is on and not off, and an unsubscribe for each off owner and for a pending leftover
 * one. If any of these fails, the sync stays due. A received push bumps a counter that an open
 * chat room polls; otherwise it starts a fetch on a new worker thread.
 */
package com.cyrotia.audioguide.services;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.callbacks.ActionRunnable;
import app.prefs.PreferencesManager;
import app.webrtc.UiActionRunnable;
import log.Logger;
import network.NetworkUtils;

/**
 * The app's push: keeps the server's push subscriptions of this device (its Firebase Cloud
 * Messaging token) in line with the settings: the hotels ("hotel_<id>") whose messages the user
 * wants, or must get, and those the user turned off. Receives the pushes (the chat's news), and
 * fetches and holds the partners' context values.
 */
public class FirebaseService extends FirebaseMessagingService {
    static final String SUBSCRIBE_URL = "https://api.example/rest/notifications/subscribe";
    static final String UNSUBSCRIBE_URL = "https://api.example/rest/notifications/unsubscribe";
    // Guards the partners' alter-mode settings (partnersInAlterMode)
    public static final Object lock = new Object();
    // The partner context values of the hotel are stored
    public static volatile boolean contextValuesLoaded;
    // 3 once the fetch of the context values has ended
    public static final AtomicInteger contextValuesState = new AtomicInteger();
    // The subscriptions' sync: 1 when one is due, 2 while it runs, 0 when done
    public static final AtomicInteger syncState = new AtomicInteger();
    // The pushes received since the open chat room last fetched its messages
    public static volatile long pushCounter;
    /**
     * A single thread runs the syncs one after another, so two syncs never overlap.
     */
    private static final ExecutorService syncer = Executors.newSingleThreadExecutor();

    // A push came: an open chat room fetches on its next poll; else the chat is fetched now, with
    // the screen shown (its list of rooms follows) or without one
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Counted before the check below, so an open chat room still sees the push on its next
        // poll.
        pushCounter++;
        Activity shown = AGActionBarActivity.currentActivity;
        boolean onScreen = AGActionBarActivity.isActive() && shown instanceof AGActionBarActivity;
        if (onScreen && shown instanceof CustomHolderMessagesActivity) {
            return;
        }
        // Each push gets its own thread, named uniquely by nanoTime, whose looper runs the posted
        // runnable.
        HandlerThread worker = new HandlerThread("push-" + System.nanoTime());
        worker.start();
        new Handler(worker.getLooper()).post(onScreen ? new ActionRunnable(shown, worker, 0) : new UiActionRunnable(worker, 1));
    }

    // Fetches the hotel's partner context values once its content is loaded (contextValuesLoaded)
    public static void loadContextValues() {
        HandlerThread worker = new HandlerThread("contextValues-" + System.nanoTime());
        worker.start();
        new Handler(worker.getLooper()).post(new background.ActionRunnable(worker, 0));
    }

    // Either way the subscriptions are synced with the settings, which the caller has changed
    public static void subscribeToPush() {
        // Because this sets 1 first, a sync already running ends by leaving 1, and the sync queued
        // here is not skipped; see the end of sync.
        syncState.set(1);
        startSync();
    }

    // The same sync, which drops the subscriptions turned off as it adds those turned on
    public static void unsubscribeFromPush() {
        subscribeToPush();
    }

    // Runs a due sync off the caller's thread; one sync at a time
    public static void startSync() {
        syncer.execute(FirebaseService::sync);
    }

    static void sync() {
        // Only a due sync runs: a call queued behind one that already succeeded finds 0 and
        // returns.
        if (!syncState.compareAndSet(1, 2)) {
            return;
        }
        boolean done = false;
        try {
            // Blocks this thread until the token arrives; Tasks.await may not be called on the
            // main thread, which the executor keeps it off.
            String token = token();
            Set<String> off = PreferencesManager.instance.getDisPushOwners();
            Set<String> on = new HashSet<>(PreferencesManager.instance.getEnPushOwners());
            on.addAll(PreferencesManager.instance.getMustBePushOwners());
            // Off wins: enabled {a, b}, must-be {c} and off {b} subscribe a and c and unsubscribe
            // b.
            on.removeAll(off);
            done = true;
            for (String owner : on) {
                // &= still calls send for every owner after a failure, so one failed owner doesn't
                // stop the rest; it only keeps the sync due.
                done &= send(token, "hotel_" + owner, true);
            }
            for (String owner : off) {
                done &= send(token, "hotel_" + owner, false);
            }
            // The leftover owner is cleared only once its unsubscribe succeeds; a failure here
            // doesn't keep the sync due, so the owner waits for the next sync.
            String gone = PreferencesManager.instance.getPreferenceString("owner_id_to_unsubscribe");
            if (gone != null && send(token, "hotel_" + gone, false)) {
                PreferencesManager.instance.setOwnerIdToUnsubscribe(null);
            }
        } catch (Exception e) {
            Logger.error("FirebaseService", "Exception!!!", e);
            done = false;
        }
        // a failed sync stays due; one asked for meanwhile runs next
        syncState.compareAndSet(2, done ? 0 : 1);
    }

    // The hotel's system messages (its partners' changes), which every guest of the hotel gets
    public static boolean subscribeSystemMessages(String hotelId) throws Exception {
        // Runs outside the sync and its state: the caller gets the result, or the exception from
        // fetching the token.
        return send(token(), "system_" + hotelId, true);
    }

    // Queues the worker to run once while the device is online
    public static void scheduleWorker(Class<? extends ListenableWorker> worker) {
        // REPLACE with the class name as the unique name means a new request supersedes one still
        // waiting, so at most one request per worker class is queued.
        WorkManager.getInstance(AGApplication.context).enqueueUniqueWork(worker.getName(), ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(worker).setConstraints(
                        new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build());
    }

    private static String token() throws Exception {
        String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
        // Stored in the preferences each time a token is fetched.
        PreferencesManager.instance.setValue("current_firebase_token", token);
        return token;
    }

    // Has the server send the owner's pushes to this device, or no more
    private static boolean send(String token, String ownerId, boolean subscribe) {
        FirebaseRequest request = new FirebaseRequest();
        request.setDeviceCode(NetworkUtils.getDeviceCode());
        request.setDeviceToken(token);
        request.setDeviceOS("Android");
        request.setOwnerId(ownerId);
        // The request carries the hotel token from HotelInfoPreferences, set on the shared helper
        // before each send.
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        // A response without a response code counts as success.
        return HttpRequestHelper.sendHttpRequest(subscribe ? SUBSCRIBE_URL : UNSUBSCRIBE_URL, request, ResponseData.class)
                .getResponseCode() == null;
    }
}
