package com.cyrotia.audioguide.data.favorites;

import java.util.Set;

import app.prefs.PreferencesManager;

/**
 * The POIs the user marked as favourites, and the user's own points (which are favourites by
 * nature), kept in the preferences.
 */
public final class FavoritesHelper {
    static final String FAVORITES = "favorite_pois";
    static final String USER_FAVORITES = "user_favorite_points";

    private FavoritesHelper() {
    }

    public static boolean isFavorite(String id) {
        return PreferencesManager.instance.getStringSet(FAVORITES).contains(id);
    }

    public static boolean isUserFavorite(String id) {
        return PreferencesManager.instance.getStringSet(USER_FAVORITES).contains(id);
    }

    public static void addFavorite(String id) {
        Set<String> favorites = PreferencesManager.instance.getStringSet(FAVORITES);
        favorites.add(id);
        PreferencesManager.instance.putStringSet(FAVORITES, favorites);
    }

    public static void removeFavorite(String id) {
        Set<String> favorites = PreferencesManager.instance.getStringSet(FAVORITES);
        favorites.remove(id);
        PreferencesManager.instance.putStringSet(FAVORITES, favorites);
    }
}
