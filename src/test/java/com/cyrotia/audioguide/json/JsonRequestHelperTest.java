/*
 * Checks how JsonRequestHelper rebuilds the AppDataContainer held by AppData. Both tests first
 * load the hotel's content from the test server. One goes offline, drops the container and runs
 * the container refresh task, expecting the hotel, city, images and captions to come back from
 * what was kept on the device. The other points the preferences at another hotel id and content
 * URL and calls fillAppDataContainer twice. It shows the old hotel data is dropped only when the
 * second argument is true.
 */
package com.cyrotia.audioguide.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PreferencesManager;
import background.MessageTask;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestHelperTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    private static void goOffline() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    @Test
    public void theRefreshReadsTheKeptContentBackOffline() {
        HotelInfoHotelAndCityEnterActivityTest.loadKroneOffline();
        goOffline();
        AppData.getInstance().setContainer(null);
        // run is called directly, and the container is read as soon as it returns.
        MessageTask.CONTAINER_REFRESH.run();
        AppDataContainer data = AppData.getInstance().getContainer();
        assertEquals(14, data.hotelDAO.nodes.size());
        assertEquals("Hotel Krone", data.hotelInfoDoc.name);
        assertEquals("Solothurn", data.cityDAO.name);
        // Images and their captions must also be readable from the kept content, not only the
        // documents.
        assertNotNull(AppData.getInstance().getImageByName("/hotels/hotel-krone/reception.png", null, null, null, false));
        assertEquals("Photo: Solothurn Tourism", AppData.getInstance().getImageInfoByName("/city/city-solothurn/cathedral.png"));
    }

    @Test
    public void onlyAChangedHotelDropsTheContentThatCantBeRenewed() {
        HotelInfoHotelAndCityEnterActivityTest.loadKroneOffline();
        AppDataContainer data = AppData.getInstance().getContainer();
        AppDataContainer.HotelDAO krone = data.hotelDAO;
        PreferencesManager.instance.setHotelId("hotel-gone");
        PreferencesManager.instance.setContentUrl("https://content.example/static/mtg/output//hotel-gone/");
        JsonRequestHelper.fillAppDataContainer(data, false, false);
        // With false, the hotel part that could not be renewed stays the very same object.
        assertSame(krone, data.hotelDAO);
        JsonRequestHelper.fillAppDataContainer(data, true, false);
        // With true, the hotel part that could not be renewed is set to null.
        assertNull(data.hotelDAO);
    }
}
