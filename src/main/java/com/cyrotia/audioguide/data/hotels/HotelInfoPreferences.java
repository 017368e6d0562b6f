/*
 * Reads the hotel token, which is the hotel password kept by PreferencesManager; the class holds
 * no state and has no instances.
 */
package com.cyrotia.audioguide.data.hotels;

import app.prefs.PreferencesManager;

/**
 * The settings of the loaded hotel.
 */
public final class HotelInfoPreferences {
    private HotelInfoPreferences() {
    }

    // The hotel's access token: the password it was loaded with, empty when no hotel is loaded
    public static String getToken() {
        return PreferencesManager.instance.getHotelPassword();
    }
}
