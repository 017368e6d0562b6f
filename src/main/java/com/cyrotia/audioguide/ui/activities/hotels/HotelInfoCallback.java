/*
 * Implementers receive the tapped view as well as the entry's id.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

/**
 * Told of a tap on an entry of a list, by the entry's id.
 */
public interface HotelInfoCallback {
    void onRouteAction(View view, String id);
}
