/*
 * Starts the slide show with the extras the POI page's picture strip passes, then checks the slide
 * counter, the video started by tapping a video slide, the wrap-around to the first slide, and the
 * index handed back as the result. Hotel content is loaded offline first.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // Opened as the POI page's picture strip opens it: the cathedral's video, its third slide
    @Test
    public void theSlidesRunFromTheTappedOneAndAVideoPlays() {
        HotelInfoHotelAndCityEnterActivityTest.loadKroneOffline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideShowActivity.class)
                .putExtra("KEY_IMAGEINDEX", 2).putExtra("KEY_POI_ID", "poi-cathedral").putExtra("title", "St. Ursen Cathedral");
        SlideShowActivity show = Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();
        assertEquals("3 / 3", ((TextView) show.findViewById(R.id.slideNumber)).getText().toString());
        // Tapping the current slide, which holds a video, starts an activity whose data is the
        // video's URL.
        show.findViewById(R.id.slide).performClick();
        assertEquals("https://media.example/pub/city/city-solothurn/cathedral.mp4",
                shadowOf(show).getNextStartedActivity().getDataString());
        // From the last of three slides, the next slide wraps to index 0. The counter then shows
        // "1 / 3", and the result intent carries 0 under the same key.
        show.onNextSlide(null);
        assertEquals("1 / 3", ((TextView) show.findViewById(R.id.slideNumber)).getText().toString());
        assertEquals(0, shadowOf(show).getResultIntent().getIntExtra("KEY_IMAGEINDEX", -1));
    }
}
