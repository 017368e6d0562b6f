package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.view.View;

/**
 * A tapped picture of the POI page's strip: opens it on the information page, with the POI's
 * texts, while the POI's guide plays on.
 */
public final class ImageClickListener implements View.OnClickListener {
    public final HotelInfoPOIActivity.PoiContentHolder holder;
    public final int position;

    public ImageClickListener(HotelInfoPOIActivity.PoiContentHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        HotelInfoPOIActivity activity = holder.activity;
        activity.restarted = true;
        activity.startActivity(new Intent(activity, HotelInfoInformationActivity.class)
                .putExtra("poiId", holder.poi.getId())
                .putExtra("node_image_index", position)
                .putExtra("documentNumber", "images_from_poi")
                .putExtra("activityTitle", holder.poi.getTitle()));
    }
}
