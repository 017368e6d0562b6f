/*
 * Tests the start page's list of cities for the configured destination, as it loads from the test
 * server. Both tests build the activity in try-with-resources, so the controller is closed and the
 * activity destroyed when the checks end. Both poll spinnerShown until loading is over. One
 * expects the destination's name, four cities and a placesCache.json file in the app's files; the
 * other sets an unknown destination id and expects a failure toast and no list.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.prefs.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartPageActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    @Test
    public void listsTheCitiesOfTheDestination() {
        try (ActivityController<HotelInfoStartPageActivity> controller =
                     Robolectric.buildActivity(HotelInfoStartPageActivity.class).setup()) {
            HotelInfoStartPageActivity activity = controller.get();
            // spinnerShown is cleared when loading ends, and the spinner's view is GONE by then
            // too.
            AppTest.waitUntil(() -> !activity.spinnerShown);
            assertEquals(View.GONE, activity.findViewById(R.id.spinnerRL).getVisibility());
            assertEquals("Canton of Solothurn", ((TextView) activity.findViewById(R.id.destinationName)).getText().toString());
            ListAdapter cities = ((ListView) activity.findViewById(R.id.citiesList)).getAdapter();
            assertEquals(4, cities.getCount());
            assertEquals("Solothurn", cities.getItem(0));
            assertEquals("Balsthal", cities.getItem(3));
            // The loaded places are also written to placesCache.json in the files directory.
            assertTrue(new File(activity.getFilesDir(), "placesCache.json").length() > 0);
        }
    }

    @Test
    public void aFailedCallShowsTheFailureMessage() {
        // A destination id the server doesn't know makes the call fail.
        PreferencesManager.instance.setDestinationId("no-such-destination");
        try (ActivityController<HotelInfoStartPageActivity> controller =
                     Robolectric.buildActivity(HotelInfoStartPageActivity.class).setup()) {
            HotelInfoStartPageActivity activity = controller.get();
            AppTest.waitUntil(() -> !activity.spinnerShown);
            assertEquals(activity.getString(R.string.cities_load_failed), ShadowToast.getTextOfLatestToast());
            // On failure nothing is kept: destinationInfos stays empty and the list never gets an
            // adapter.
            assertEquals(0, activity.destinationInfos.size());
            assertEquals(null, ((ListView) activity.findViewById(R.id.citiesList)).getAdapter());
        }
    }
}
