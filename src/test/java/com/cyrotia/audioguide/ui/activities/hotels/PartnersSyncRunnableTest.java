/*
 * Tests how the services grid follows the partners' conditions, with HotelEndpoints.clock pinned
 * to fixed Zurich times. At 23:00 card 2 turns unclickable, and an alter mode that has ended sends
 * the next grid to the start page. A grid that is paused and resumed fetches the values again.
 * Settings are per-hotel string maps in PreferencesManager. Because the clock is a static field,
 * its value is saved when the test object is built and put back after every test.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;

import app.prefs.PreferencesManager;
import hotelinfo.HotelServicesAdapter;
import standin.HotelEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PartnersSyncRunnableTest {
    private final Clock hotelsClock = HotelEndpoints.clock;

    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    @After
    public void resetClock() {
        HotelEndpoints.clock = hotelsClock;
    }

    /**
     * Reads one named map, changes it and writes it back, so only the hotel-krone entry changes
     * and other hotels' values stay.
     */
    private static void setting(String name, String value) {
        Map<String, String> map = PreferencesManager.instance.getStringMap(name);
        map.put("hotel-krone", value);
        PreferencesManager.instance.putStringMap(map, name);
    }

    @Test
    public void atNightTheRestaurantsCardIsOffAndTheEndedAlterModeLeavesForTheStart() {
        ZoneId zurich = ZoneId.of("Europe/Zurich");
        HotelEndpoints.clock = Clock.fixed(ZonedDateTime.of(2024, 5, 1, 23, 0, 0, 0, zurich).toInstant(), zurich);
        // the hotel is in its partner's alter mode while the restaurant is open
        setting("secondsConditionsMap", "restaurant_open");
        setting("partnersInAlterMode", "state_2");
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        // Card 2 is still clickable right after opening and only flips once the partner values
        // arrive, which is why the test waits on the next line.
        assertFalse(services.services.get(2).noClick);
        AppTest.waitUntil(() -> services.services.get(2).noClick);
        RecyclerView grid = services.findViewById(R.id.servicesList);
        // Measuring and laying out binds the holder for position 2, so the holder's own noClick is
        // checked as well as the model's.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        assertTrue(((HotelServicesAdapter.ServiceViewHolder) grid.findViewHolderForAdapterPosition(2)).noClick);
        Map<String, String> modes = PreferencesManager.instance.getStringMap("partnersInAlterMode");
        // The _cv entry holds each condition as a name:value pair, with the pairs joined by @@;
        // both values are false at 23:00. The mode has moved from state_2 to state_3.
        assertEquals("restaurant_open:false@@spa_open:false", modes.get("hotel-krone_cv"));
        assertEquals("state_3", modes.get("hotel-krone"));

        // the next screen shown goes back to the start page
        HotelInfoServicesActivity next = Robolectric.buildActivity(HotelInfoServicesActivity.class).setup().get();
        assertEquals(HotelInfoStartPageActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
        assertEquals("state_0", PreferencesManager.instance.getStringMap("partnersInAlterMode").get("hotel-krone"));
    }

    @Test
    public void aShownAgainGridAsksForThePartnersValuesAnew() {
        ZoneId zurich = ZoneId.of("Europe/Zurich");
        HotelEndpoints.clock = Clock.fixed(ZonedDateTime.of(2024, 5, 1, 23, 0, 0, 0, zurich).toInstant(), zurich);
        setting("secondsConditionsMap", "restaurant_open");
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        AppTest.waitUntil(() -> services.services.get(2).noClick);
        // at noon the restaurant is open: the grid shown again says so
        HotelEndpoints.clock = Clock.fixed(ZonedDateTime.of(2024, 5, 1, 12, 0, 0, 0, zurich).toInstant(), zurich);
        // Calling onPause and then onResume through Instrumentation on the same instance must be
        // enough to trigger a new query; no new activity is built.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(services);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(services);
        AppTest.waitUntil(() -> !services.services.get(2).noClick);
    }
}
