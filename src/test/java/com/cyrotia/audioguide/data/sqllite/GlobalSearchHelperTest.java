/*
 * Loads the hotel's content offline and then drops the in-memory container, so AppData no longer
 * finds the cathedral POI. It then checks that GlobalSearchHelper.getFromDbsByIds reads that POI
 * from the search database and skips an unknown id.
 */
package com.cyrotia.audioguide.data.sqllite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivityTest;
import com.cyrotia.mtg.model.mobile.Poi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchHelperTest {
    @BeforeClass
    public static void startServer() {
        // Loading content reaches the test server, so it must run before any test.
        AppTest.startServer();
    }

    @Test
    public void aPoiOfContentNoLongerInMemoryIsFoundInTheSearchDatabase() {
        HotelInfoHotelAndCityEnterActivityTest.loadKroneOffline();
        // Dropping the container removes the POIs from memory while the search database keeps
        // them.
        AppData.getInstance().setContainer(null);
        assertNull(AppData.getInstance().getPoiById("poi-cathedral"));
        List<Poi> found = GlobalSearchHelper.getFromDbsByIds(Arrays.asList("poi-cathedral", "poi-unknown"));
        assertEquals(1, found.size());
        assertEquals("St. Ursen Cathedral", found.get(0).name);
    }
}
