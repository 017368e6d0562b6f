/*
 * Runs searchPartners with a null argument on the activity; PartnersHistoryPollTask posts it to
 * the UI thread.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public final class SearchPartnersRunnable implements Runnable {
    public final HotelInfoPartnersHistoryActivity activity;

    public SearchPartnersRunnable(HotelInfoPartnersHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.searchPartners(null);
    }
}
