package com.cyrotia.audioguide.data;

/**
 * The app's data held in memory.
 */
public final class AppData {
    // Guards the cities cache file
    public static final Object CITIES_MONITOR = new Object();
    private static final AppData instance = new AppData();

    // The name of the chat room screen's newest polling loop: older loops stop when it changes
    private volatile String lastChatName;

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
}
