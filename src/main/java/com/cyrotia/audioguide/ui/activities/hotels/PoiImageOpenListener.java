/*
 * Opens the information screen for the POI's images. The bundle carries the POI id and title, the
 * image index fixed at construction, and the document marker images_from_poi.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public final class PoiImageOpenListener implements View.OnClickListener {
    public final HotelInfoPOIBusinessActivity activity;
    public final int imageIndex;

    public PoiImageOpenListener(HotelInfoPOIBusinessActivity activity, int imageIndex) {
        this.activity = activity;
        this.imageIndex = imageIndex;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, HotelInfoInformationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("poiId", activity.poi.getId());
        bundle.putInt("node_image_index", imageIndex);
        bundle.putString("documentNumber", "images_from_poi");
        bundle.putString("activityTitle", activity.poi.getTitle());
        i.putExtras(bundle);
        // Started with startActivity, so no result is delivered back to the business activity.
        activity.startActivity(i);
    }
}
