/*
 * Checks the list of partner hotels kept from earlier loads. The test writes partner records
 * straight into PreferencesManager under partnersData, marks one as removed under removedPartners,
 * then builds the activity and reads its list adapter. The search is typed and time is moved on
 * with ShadowSystemClock to show that the filter waits for a pause in typing before it applies. A
 * tap on the remaining row must start the hotel's load with its ids.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.prefs.PreferencesManager;
import com.cyrotia.audioguide.AppTest;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPartnersHistoryActivityTest {
    @Test
    public void listsTheHotelsLoadedBeforeAndSearchesThemAfterTheEdits() {
        Map<String, String> partners = new HashMap<>();
        // Records are fields joined by @@; the later assertions read the second field as the shown
        // name and the sixth as the destination id.
        partners.put("h-1", "p@@Hotel Baseltor@@x@@de@@1000@@city-solothurn@@ch@@halfpage@@cover");
        partners.put("h-2", "p@@Hotel Arte@@x@@en@@3000@@city-olten@@ch@@halfpage@@cover");
        partners.put("h-3", "p@@Krone Balsthal@@x@@de@@2000@@city-balsthal@@ch@@halfpage@@cover");
        partners.put("h-4", "p@@Gone@@x@@de@@4000@@city-olten@@ch@@halfpage@@cover");
        PreferencesManager.instance.putStringMap(partners, "partnersData");
        // h-4 is listed in removedPartners, so of four stored records only three are listed.
        PreferencesManager.instance.putStringMap(Map.of("h-4", "1"), "removedPartners");
        try (ActivityController<HotelInfoPartnersHistoryActivity> controller =
                     Robolectric.buildActivity(HotelInfoPartnersHistoryActivity.class).setup()) {
            HotelInfoPartnersHistoryActivity activity = controller.get();
            ListAdapter list = activity.partnersList.getAdapter();
            assertEquals(3, list.getCount());
            // The order is not alphabetical: Hotel Baseltor comes last, after Krone Balsthal.
            assertEquals("Hotel Arte", list.getItem(0));
            assertEquals("Hotel Baseltor", list.getItem(2));

            // The mixed-case "bAl" still matches Krone Balsthal, so matching ignores case.
            activity.searchField.setText("bAl");
            // At 1500 ms after the edit the list is still unfiltered; after 600 ms more, 2100 ms
            // in all, the search has run and reset lastSearchEditTime to 0, which the wait uses as
            // its signal.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
            assertEquals(3, activity.partnersList.getAdapter().getCount());
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
            AppTest.waitUntil(() -> activity.lastSearchEditTime == 0L);
            assertEquals(1, activity.partnersList.getAdapter().getCount());
            assertEquals("Krone Balsthal", activity.partnersList.getAdapter().getItem(0));
            // Row 0 of the filtered adapter must resolve to h-3, so the click is mapped through
            // the filtered list, not the full one.
            activity.partnersList.performItemClick(null, 0, 0);
            Intent load = shadowOf(activity).getNextStartedActivity();
            assertEquals("h-3", load.getStringExtra("partnerIdFromWebLink"));
            assertEquals("city-balsthal", load.getStringExtra("destinationIdFromWebLink"));
        }
    }
}
