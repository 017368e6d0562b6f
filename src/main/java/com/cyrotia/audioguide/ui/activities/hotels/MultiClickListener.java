/*
 * Click listener whose kind fixes the target type. Kind 0 starts the slide show for the clicked
 * POI image, and any other kind sets a rating of 5 on a rate view. A target of the wrong type
 * throws ClassCastException when clicked.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.SlideShowActivity;
import com.cyrotia.audioguide.ui.components.RateView;

/**
 * Shared click listener. The {@code kind} field selects what {@link #target} is:
 * 0 for a {@link HotelInfoPOIBusinessActivity}, anything else for a {@link RateView}.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MultiClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // Opens the slide show at the clicked POI image
                HotelInfoPOIBusinessActivity activity = (HotelInfoPOIBusinessActivity) target;
                // Joins the POI id and the view tag, e.g. id "abc" and tag 3 give "abc:3"; a null
                // tag becomes the text "null".
                String imageKey = activity.poi.getId() + ":" + view.getTag();
                String poiTitle = activity.poi.getTitle();
                // The split yields at least 2 parts whenever the key contains the colon separator.
                if (imageKey != null && !imageKey.isEmpty() && imageKey.split(":").length >= 2) {

                    String poiId = imageKey.split(":")[0];
                    int imageIndex = 0;
                    try {
                        // A tag that is not a number, such as "null", leaves the index at 0, so
                        // the slide show opens at the first image.
                        imageIndex = Integer.parseInt(imageKey.split(":")[1]);
                    } catch (NumberFormatException ignored) {
                    }
                    Intent intent = new Intent(activity, SlideShowActivity.class);
                    intent.putExtra("KEY_IMAGEINDEX", imageIndex);
                    intent.putExtra("KEY_POI_ID", poiId);
                    intent.putExtra("title", poiTitle);
                    // Uses request code 0 for the slide-show result.
                    activity.startActivityForResult(intent, 0);

                }


                break;
            }
            default: {
                RateView rateView = (RateView) target;
                // The rating is set to 5 whichever view was clicked.
                rateView.setRating(5);
                break;
            }
        }
    }
}
