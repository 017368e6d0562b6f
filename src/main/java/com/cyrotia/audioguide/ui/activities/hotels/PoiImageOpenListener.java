package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public final class PoiImageOpenListener implements View.OnClickListener {
    public final HotelInfoPOIBusinessActivity activity;
    public final int imageIndex;

    public PoiImageOpenListener(HotelInfoPOIBusinessActivity a, int imageIndex) {
        this.activity = a;
        this.imageIndex = imageIndex;
    }

    @Override
    public void onClick(View v) {
        HotelInfoPOIBusinessActivity a = activity;
        // imageIndex is fixed when the listener is built, while the POI id and title are read at
        // click time.
        Intent i = new Intent(a, HotelInfoInformationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("poiId", a.poi.getId());
        bundle.putInt("node_image_index", imageIndex);
        bundle.putString("documentNumber", "images_from_poi");
        bundle.putString("activityTitle", a.poi.getTitle());
        i.putExtras(bundle);
        a.startActivity(i);
    }
}
