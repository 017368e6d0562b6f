/*
 * Sets servicesShown to true on the services activity each time it runs, the same flag
 * ServicesReadyRunnable sets.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

/** Marks the services screen as "shown". */
public final class ServicesShownRunnable implements Runnable {
    public final HotelInfoServicesActivity activity;

    public ServicesShownRunnable(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.servicesShown = true;
    }
}
