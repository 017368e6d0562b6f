package com.cyrotia.audioguide.data;

import com.cyrotia.model.WorkingMode;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's data held in memory.
 */
public final class AppData {
    // Guards the cities cache file
    public static final Object CITIES_MONITOR = new Object();
    private static final AppData instance = new AppData();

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
}
