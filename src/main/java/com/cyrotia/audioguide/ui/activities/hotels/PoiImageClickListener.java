/*
 * Builds a slide-show intent from the POI and the clicked view's tag, after first marking the POI
 * screen's activity as restarted. The key is split into id and index, and a bad index falls back
 * to the first image.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.SlideShowActivity;

import map.PoiItem;

/** Opens the slide show at the clicked image of the POI. */
public final class PoiImageClickListener implements View.OnClickListener {
    public final PoiItem poiItem;
    public final HotelInfoPOIActivity.PoiContentHolder poiScreen;

    public PoiImageClickListener(HotelInfoPOIActivity.PoiContentHolder poiScreen, PoiItem poiItem) {
        this.poiScreen = poiScreen;
        this.poiItem = poiItem;
    }

    @Override
    public void onClick(View view) {
        // Set before any key check, so it stays true even when no slide show is started.
        poiScreen.activity.restarted = true;
        String imageKey = poiItem.getId() + ":" + view.getTag();
        String poiTitle = poiItem.getTitle();
        if (imageKey != null && !imageKey.isEmpty()) {
            // The tag holds the image index, joined to the POI id as "id:index"
            String[] parts = imageKey.split(":");
            // With an id and tag that contain no extra colon the split gives two parts, e.g.
            // "abc:2" becomes "abc" and "2".
            if (parts.length >= 2) {
                String poiId = parts[0];
                int imageIndex = 0;
                try {
                    // A non-numeric tag, including a null tag turned into "null", falls back to
                    // index 0.
                    imageIndex = Integer.parseInt(parts[1]);
                } catch (NumberFormatException ignored) {
                }
                Intent intent = new Intent(poiScreen.activity, SlideShowActivity.class);
                intent.putExtra("KEY_IMAGEINDEX", imageIndex);
                intent.putExtra("KEY_POI_ID", poiId);
                intent.putExtra("title", poiTitle);
                // Started for a result with request code 0, the same code MultiClickListener uses
                // for this slide show.
                poiScreen.activity.startActivityForResult(intent, 0);
            }
        }
    }
}
