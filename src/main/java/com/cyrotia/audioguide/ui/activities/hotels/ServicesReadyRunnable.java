/*
 * Sets the services activity's servicesShown flag to true each time it runs; nothing here resets
 * it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

/** Marks the services screen as "shown". */
public final class ServicesReadyRunnable implements Runnable {
    public final HotelInfoServicesActivity activity;

    public ServicesReadyRunnable(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.servicesShown = true;
    }
}
