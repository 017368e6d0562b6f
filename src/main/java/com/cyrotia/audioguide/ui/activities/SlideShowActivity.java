/*
 * onCreate builds one list of slide names: pictures first, then each video's thumbnail. The videos
 * go into a second list in the same order, so a video's slide index is its video index plus the
 * number of pictures. show draws the slide at index, updates the counter and sets the result each
 * time, so the slide visible on closing is what the caller gets back.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.model.VideoFile;

import java.util.ArrayList;
import java.util.List;

import map.PoiItem;

/**
 * A POI's pictures and then its videos, one at a time, from the one tapped (extras KEY_POI_ID,
 * KEY_IMAGEINDEX, title); a video plays when its picture is tapped. The index shown last is the
 * result.
 */
public class SlideShowActivity extends AGActionBarActivity {
    // The slides' image names; a video's slide is its thumbnail
    public final List<String> slides = new ArrayList<>();
    public final List<VideoFile> videos = new ArrayList<>();
    public int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);
        setTitle(getIntent().getStringExtra("title"));
        PoiItem poi = AppData.getInstance().getPoiById(getIntent().getStringExtra("KEY_POI_ID"));
        // For an unknown POI the screen closes without setting a result, so the caller gets
        // RESULT_CANCELED.
        if (poi == null) {
            finish();
            return;
        }
        slides.addAll(poi.getImageNames());
        for (VideoFile video : poi.getVideos()) {
            slides.add(video.getThumbnail());
            videos.add(video);
        }
        // Clamps the index into range: with 4 slides, a requested 7 becomes 3 and -2 becomes 0.
        // With no slides the bound is -1, max gives 0, and show returns early.
        index = Math.max(0, Math.min(getIntent().getIntExtra("KEY_IMAGEINDEX", 0), slides.size() - 1));
        show();
    }

    private void show() {
        if (slides.isEmpty()) {
            return;
        }
        showImage(slides.get(index), findViewById(R.id.slide));
        ((TextView) findViewById(R.id.slideNumber)).setText((index + 1) + " / " + slides.size());
        setResult(RESULT_OK, new Intent().putExtra("KEY_IMAGEINDEX", index));
    }

    public void onNextSlide(View view) {
        // Wraps around: with 4 slides, index 3 goes to 0.
        index = (index + 1) % slides.size();
        show();
    }

    public void onPreviousSlide(View view) {
        // Adding the size before subtracting keeps the value non-negative: index 0 of 4 gives
        // (0+4-1)%4 = 3.
        index = (index + slides.size() - 1) % slides.size();
        show();
    }

    // A video's slide plays it
    public void onSlide(View view) {
        // With 3 pictures and 2 videos, slide 4 gives 4-(5-2) = 1, the second video. Slides 0 to 2
        // give negative numbers and do nothing.
        int video = index - (slides.size() - videos.size());
        if (video >= 0) {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(videos.get(video).url), "video/*"));
        }
    }
}
