package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.prefs.PreferencesManager;
import menu.LanguageMenu;
import menu.MenuItem;

/**
 * The route planner's options: item 1 turns reading each sight aloud when near on or off.
 */
public final class PoiNotifyListener implements LanguageMenu.MenuItemClickCallback {
    public final HotelInfoRouteActivity activity;

    public PoiNotifyListener(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item, View view) {
        if (item.id != 1) {
            return false;
        }
        PreferencesManager.instance.setSpeechAlways(!PreferencesManager.instance.isSpeechAlways());
        return true;
    }
}
