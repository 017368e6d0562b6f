/*
 * Background loop for the services activity that keeps partner context values in sync and applies
 * their alter modes. Each pass is gated by the activity's destroyed flag, partnersReloadNeeded,
 * and whether this thread's name still contains AppData's last thread name. Without initialLoad it
 * fetches the values over HTTP and stores them as one sorted string when they differ from
 * lastContextValues, then applies them. With initialLoad it only applies stored values once
 * FirebaseService.contextValuesLoaded is set. Stored values are read and written under
 * FirebaseService.lock, and the HandlerThread is quit when the loop ends.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.HandlerThread;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.callbacks.ShowErrorRunnable;
import app.callbacks.UiTask;
import background.ActionRunnable;
import log.Logger;
import network.NetworkUtils;
import app.prefs.PreferencesManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class PartnersSyncRunnable implements Runnable {
    public final HotelInfoServicesActivity activity;
    public final HandlerThread thread;
    /**
     * Chooses the branch: false fetches from the server on each due pass, true waits for
     * FirebaseService.contextValuesLoaded.
     */
    public final boolean initialLoad;

    public PartnersSyncRunnable(HotelInfoServicesActivity activity, HandlerThread thread, boolean initialLoad) {
        this.activity = activity;
        this.thread = thread;
        this.initialLoad = initialLoad;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(activity);
        try {
            // Polls every 5 seconds as long as the activity is alive and this is the latest started thread
            while (!activity.destroyed && thread.getName().contains(AppData.getInstance().getLastThreadName())) {
                try {
                    // An interrupt only cuts the sleep short; the flags below are still checked.
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                }
                // Nothing is fetched until partnersReloadNeeded is set, nor by a loop replaced while it slept.
                if (!activity.partnersReloadNeeded || activity.destroyed || !thread.getName().contains(AppData.getInstance().getLastThreadName())) {
                    continue;
                }
                try {
                    if (!initialLoad) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            // The pass is skipped with partnersReloadNeeded still set, so the
                            // error is posted every five seconds until the network returns.
                            activity.runOnUiThread(new ShowErrorRunnable(activity, 4));
                            continue;
                        }
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        ResponseData response = HttpRequestHelper.sendGetRequestInOwnThread("https://myguide.example/rest/partner/contextvalues/" + PreferencesManager.instance.getHotelId());
                        // A failed or non-200 response, or an empty body, leaves
                        // partnersReloadNeeded set, so the request is retried on the next pass.
                        if (response == null || response.getCode() != 200) {
                            continue;
                        }
                        Map<?, ?> body = response.getBody();
                        if (body == null || body.isEmpty()) {
                            continue;
                        }
                        // Sorting by key makes the joined string independent of the body's map
                        // order, so the comparison below only reacts to changed values; for
                        // example {b=true, a=false} becomes "a:false@@b:true".
                        TreeMap<Object, Object> sortedValues = new TreeMap<>(body);
                        boolean changed;
                        synchronized (FirebaseService.lock) {
                            Map<String, String> storedValues = PreferencesManager.instance.getStringMap("partnersInAlterMode");
                            StringBuilder builder = new StringBuilder();
                            for (Map.Entry<Object, Object> entry : sortedValues.entrySet()) {
                                if (entry.getKey() != null && entry.getValue() != null) {
                                    String value = entry.getValue().toString();
                                    if (!builder.toString().isEmpty()) {
                                        builder.append("@@");
                                    }
                                    builder.append((String) entry.getKey());
                                    builder.append(":");
                                    builder.append(value);
                                }
                            }
                            String contextValues = builder.toString();
                            if (activity.lastContextValues == null) {
                                activity.lastContextValues = "";
                            }
                            // Only a changed string is written back into the partnersInAlterMode
                            // map and kept in lastContextValues; an unchanged one ends the pass
                            // without clearing partnersReloadNeeded.
                            if (!contextValues.equals(activity.lastContextValues)) {
                                String key = PreferencesManager.instance.getHotelId() + "_cv";
                                storedValues.put(key, contextValues);
                                PreferencesManager.instance.putStringMap(storedValues, "partnersInAlterMode");
                                activity.lastContextValues = contextValues;
                                changed = true;
                            } else {
                                changed = false;
                            }
                        }
                        if (!changed) {
                            continue;
                        }
                        // readAlterModes parses the string just stored and takes the lock again
                        // itself. The flag is cleared before the modes are applied, so the loop
                        // idles until it is set again.
                        HashMap<String, Boolean> alterModes = readAlterModes();
                        activity.partnersReloadNeeded = false;
                        activity.applyPartnersAlterMode(alterModes);
                        activity.runOnUiThread(new UiTask(activity, 6));
                    } else if (FirebaseService.contextValuesLoaded) {
                        HashMap<String, Boolean> alterModes = readAlterModes();
                        activity.partnersReloadNeeded = false;
                        activity.applyPartnersAlterMode(alterModes);
                        activity.runOnUiThread(new ActionRunnable(activity, 6));
                    } else if (!NetworkUtils.isNetworkAvailable()) {
                        activity.runOnUiThread(new ShowErrorRunnable(activity, 4));
                    }
                } catch (Exception e) {
                    Logger.error("HotelInfoServicesActivity", "Exception!!!", e);
                } finally {
                    // This runs after every attempted pass, including those ended by continue or
                    // an exception, so contextValuesLoaded must be set again before another
                    // initialLoad pass can apply anything.
                    FirebaseService.contextValuesLoaded = false;
                }
            }
        } catch (Exception e) {
            Logger.error("HotelInfoServicesActivity", "Exception!!!", e);
        } finally {
            // The HandlerThread is quit whether the loop stops normally or through an exception.
            thread.quit();
        }
    }

    // Parses the stored "key:true/false" pairs separated by "@@" for the current hotel
    private static HashMap<String, Boolean> readAlterModes() {
        HashMap<String, Boolean> alterModes = new HashMap<>();
        synchronized (FirebaseService.lock) {
            Map<String, String> storedValues = PreferencesManager.instance.getStringMap("partnersInAlterMode");
            String key = PreferencesManager.instance.getHotelId() + "_cv";
            String contextValues = storedValues.get(key);
            if (contextValues != null && !contextValues.isEmpty()) {
                try {
                    for (String pair : contextValues.split("@@")) {
                        if (!pair.isEmpty()) {
                            String[] parts = pair.split(":");
                            // Pairs with no colon or with more than one are skipped, and any value
                            // other than "true" gives false; for example "a:true@@b:yes@@c:x:true"
                            // yields {a=true, b=false}.
                            if (parts.length == 2) {
                                boolean enabled = parts[1].equals("true");
                                alterModes.put(parts[0], enabled);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("HotelInfoServicesActivity", "Exception!!!", e);
                }
            }
        }
        return alterModes;
    }
}
