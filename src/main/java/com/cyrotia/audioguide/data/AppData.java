package com.cyrotia.audioguide.data;

import android.net.Uri;

import com.cyrotia.model.WorkingMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's data held in memory.
 */
public final class AppData {
    // Guards the cities cache file
    public static final Object CITIES_MONITOR = new Object();
    private static final AppData instance = new AppData();
    // The app's own web hosts: their pages open in the app's browser
    private static final Set<String> EMBEDDED_HOSTS = new HashSet<>(Arrays.asList("guide.example", "myguide.example"));

    // The name of the worker thread started last: older workers of the same job stop
    private volatile String lastThreadName = "";

    // The name of the chat room screen's newest polling loop: older loops stop when it changes
    private volatile String lastChatName;
    // When the chat was last asked for its changes
    public long lastChatGetCallTime;
    // The chat's working hours by hotel id, as the chat server last sent them
    private Map<String, WorkingMode> mapOfWorkingHoursOfHotel;

    public static AppData getInstance() {
        return instance;
    }

    // A fresh random name, e.g. for a worker thread
    public String getRandomString() {
        return java.util.UUID.randomUUID().toString();
    }

    public String getLastChatName() {
        return lastChatName;
    }

    public void setLastChatName(String name) {
        lastChatName = name;
    }

    public Map<String, WorkingMode> getMapOfWorkingHoursOfHotel() {
        return mapOfWorkingHoursOfHotel;
    }

    public void setMapOfWorkingHoursOfHotel(HashMap<String, WorkingMode> map) {
        mapOfWorkingHoursOfHotel = map;
    }

    // No hotel offers the chat any more: its hotels' hours are dropped
    public void stopChatDataUpdate() {
        mapOfWorkingHoursOfHotel = null;
    }

    public static boolean useEmbededBrowser(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && EMBEDDED_HOSTS.contains(host);
    }

    public String getLastThreadName() {
        return lastThreadName;
    }

    public void setLastThreadName(String name) {
        lastThreadName = name;
    }
}
