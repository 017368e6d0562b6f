package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the POI page's picture strip: the user scrolls it, so its auto-scroll stops until the
 * page resumes.
 */
public final class ImagesTouchListener implements View.OnTouchListener {
    public final HotelInfoPOIActivity.PoiContentHolder holder;

    public ImagesTouchListener(HotelInfoPOIActivity.PoiContentHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        holder.activity.paused = true;
        return false;
    }
}
