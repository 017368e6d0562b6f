/*
 * Reads the POI by id from AppData and closes at once if it is unknown. It then fills the title,
 * text and picture from the POI. The push button's label follows isHotelPushOn, which is read
 * again each time updatePushButton runs.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.List;

import map.PoiItem;

/**
 * A POI's information (extra poiId): a picture of it (extra node_image_index among its images
 * when documentNumber is "images_from_poi"), its texts, and the hotel's messages turned on or off.
 */
public class HotelInfoInformationActivity extends AGActionBarActivity {
    public PoiItem poi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_information);
        poi = AppData.getInstance().getPoiById(getIntent().getStringExtra("poiId"));
        if (poi == null) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("activityTitle");
        // A missing or empty activityTitle falls back to the POI's name.
        setTitle(title == null || title.isEmpty() ? poi.getName() : title);
        ((TextView) findViewById(R.id.infoTitle)).setText(poi.getName());
        // The HTML description wins over the plain one, and info is appended as its own paragraph.
        // For example, info "Open 9-17" adds <p>Open 9-17</p>.
        String html = (poi.getDescriptionHtml() == null ? poi.getDescription() : poi.getDescriptionHtml())
                + (poi.getInfo() == null ? "" : "<p>" + poi.getInfo() + "</p>");
        ((TextView) findViewById(R.id.infoText)).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        showImage();
        updatePushButton();
    }

    // The POI's main picture, or the one of its images that was tapped; the device's copy when it has one
    private void showImage() {
        String name = poi.getImageName();
        int index = getIntent().getIntExtra("node_image_index", 0);
        List<String> images = poi.getImageNames();
        // The index applies only in images mode and only when it falls inside the list. For
        // example, index 3 with two images keeps the main picture.
        if ("images_from_poi".equals(getIntent().getStringExtra("documentNumber")) && index < images.size()) {
            name = images.get(index);
        }
        // With no image name at all, no picture is set.
        if (name != null) {
            showImage(name, findViewById(R.id.infoImage));
        }
    }

    // Asks to turn the hotel's messages on, or off when they are on
    public void onPushButton(View view) {
        // updatePushButton is handed over as the callback that redraws the label.
        askHotelPush(new DisablePushClickListener(this), new EnableNotificationsClickListener(this), this::updatePushButton);
    }

    private void updatePushButton() {
        ((Button) findViewById(R.id.pushButton)).setText(isHotelPushOn() ? R.string.push_stop : R.string.push_get);
    }
}
