/*
 * Click listener that passes the holder's activity and the POI id given at construction to
 * LinkOpener.open; the clicked view is not used.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import links.LinkOpener;

public final class PoiClickOpenListener implements View.OnClickListener {
    public final String poiId;
    public final HotelInfoPOIActivity.PoiContentHolder poiScreen;

    public PoiClickOpenListener(HotelInfoPOIActivity.PoiContentHolder poiScreen, String poiId) {
        this.poiScreen = poiScreen;
        this.poiId = poiId;
    }

    @Override
    public void onClick(View v) {
        LinkOpener.open(poiScreen.activity, poiId);
    }
}
