package com.cyrotia.audioguide.data;

/**
 * The app's data held in memory.
 */
public final class AppData {
    // Guards the cities cache file
    public static final Object CITIES_MONITOR = new Object();
    private static final AppData instance = new AppData();

    public static AppData getInstance() {
        return instance;
    }
}
