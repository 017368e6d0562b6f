/*
 * Sets the services activity's servicesVisible flag to true each time it runs; nothing here resets
 * it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public final class ServicesVisibleRunnable implements Runnable {
    public final HotelInfoServicesActivity activity;
    public ServicesVisibleRunnable(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.servicesVisible = true;
    }
}
