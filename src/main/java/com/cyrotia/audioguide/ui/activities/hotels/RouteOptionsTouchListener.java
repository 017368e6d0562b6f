/*
 * On press, builds a new LanguageMenu popup with one "notify POI" item and shows it anchored at
 * the touched view. The item's check box icon reflects the speech-always preference, and
 * PoiNotifyListener handles its clicks. The new menu is stored on the activity and replaces any
 * earlier one.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.prefs.PreferencesManager;

import menu.LanguageMenu;

// Opens the options popup menu when the view is pressed
public final class RouteOptionsTouchListener implements View.OnTouchListener {

    public final HotelInfoRouteActivity activity;

    public RouteOptionsTouchListener(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The animation runs on every touch event, not only the press.
        view.startAnimation(AGActionBarActivity.touchAnimation);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int scaleFactor = activity.scaleFactor;
            int sizePixels;
            // The icon size grows with the scale factor. A scale of 1 gives 60 px and a scale of 2
            // gives 80 px, used for both width and height.
            sizePixels = scaleFactor * 20 + 40;
            activity.optionsMenu = new LanguageMenu(activity, scaleFactor, false, R.layout.map_hotels_popup_menu, null);

            // Produce the popup menu
            final boolean alwaysPlay = PreferencesManager.instance.isSpeechAlways();
            // The icon is picked from the preference read at press time: checked when speech
            // always plays, unchecked otherwise.
            activity.optionsMenu.addItem(
                    1,
                    R.string.notify_poi,
                    (alwaysPlay ? R.drawable.box_checked_128_white : R.drawable.box_unchecked_128_white),
                    sizePixels, sizePixels, R.color.color_blue_popup_menu_transparent_2);
            activity.optionsMenu.itemClickCallback = new PoiNotifyListener(activity);
            activity.optionsMenu.show(view, activity.scaleFactor, activity.getResources().getConfiguration().orientation, R.color.color_blue_popup_menu_transparent_2);
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
