/*
 * Stores favourite POI ids as a string set, and user routes as a map from id to Gson JSON, both in
 * PreferencesManager under fixed keys. Each change reads the whole stored collection, edits it and
 * writes the collection back under its key.
 */
package com.cyrotia.audioguide.data.favorites;

import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.prefs.PreferencesManager;

/**
 * The POIs the user marked as favourites, and the user's own points (which are favourites by
 * nature), kept in the preferences.
 */
public final class FavoritesHelper {
    static final String FAVORITES = "favorite_pois";
    static final String USER_FAVORITES = "user_favorite_points";
    // The user's routes, each as JSON by its id
    static final String ROUTES = "favorite_routes";
    private static final Gson GSON = new Gson();

    private FavoritesHelper() {
    }

    public static boolean isFavorite(String id) {
        return PreferencesManager.instance.getStringSet(FAVORITES).contains(id);
    }

    public static boolean isUserFavorite(String id) {
        // Reads USER_FAVORITES, a separate set that the add and remove methods here do not touch.
        return PreferencesManager.instance.getStringSet(USER_FAVORITES).contains(id);
    }

    public static void addFavorite(String id) {
        Set<String> favorites = PreferencesManager.instance.getStringSet(FAVORITES);
        // Adding an id that is already present leaves the set unchanged, so the favourites hold no
        // duplicates.
        favorites.add(id);
        PreferencesManager.instance.putStringSet(FAVORITES, favorites);
    }

    public static void removeFavorite(String id) {
        Set<String> favorites = PreferencesManager.instance.getStringSet(FAVORITES);
        favorites.remove(id);
        PreferencesManager.instance.putStringSet(FAVORITES, favorites);
    }

    public static Collection<UserRoute> getFavoriteRoutes() {
        List<UserRoute> routes = new ArrayList<>();
        // Decodes every stored JSON value; the order follows the stored map's iteration.
        for (String json : PreferencesManager.instance.getStringMap(ROUTES).values()) {
            routes.add(GSON.fromJson(json, UserRoute.class));
        }
        return routes;
    }

    // The stored route of the id, or null
    public static UserRoute getFavoriteRoute(String id) {
        String json = PreferencesManager.instance.getStringMap(ROUTES).get(id);
        // A missing entry gives null without calling Gson.
        return json == null ? null : GSON.fromJson(json, UserRoute.class);
    }

    // Stores the route, in place of the stored one of its id
    public static void addFavoriteRoute(UserRoute route) {
        Map<String, String> routes = PreferencesManager.instance.getStringMap(ROUTES);
        // Keyed by the route's id, so saving an edited route replaces its earlier JSON;
        // putStringMap takes the map before the key.
        routes.put(route.getId(), GSON.toJson(route));
        PreferencesManager.instance.putStringMap(routes, ROUTES);
    }

    public static void removeFavoriteRoute(UserRoute route) {
        Map<String, String> routes = PreferencesManager.instance.getStringMap(ROUTES);
        // Only the id matters: any route object with the same id removes the stored one.
        routes.remove(route.getId());
        PreferencesManager.instance.putStringMap(routes, ROUTES);
    }
}
