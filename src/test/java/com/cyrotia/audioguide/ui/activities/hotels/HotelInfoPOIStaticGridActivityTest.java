/*
 * Drives the city-sights grid under Robolectric by reaching it the way a user does: the Krone
 * hotel's services grid is opened, one of its cards is tapped, and the intent that tap starts
 * builds the grid activity. openSights is public and static so other tests can reuse this path,
 * and both tests here start from it. The first test checks the items, the footer and which page a
 * tapped card opens. The second types into the search field and checks how the list narrows or
 * reports that nothing matches. Every screen on the way depends on the test server started once
 * for the class.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIStaticGridActivityTest {
    /**
     * Started once for the whole class, before openSights builds any activity that loads data.
     */
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The city's sights, as the services grid's card opens them
    public static HotelInfoPOIStaticGridActivity openSights() {
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView cards = services.findViewById(R.id.servicesList);
        // Adapter position 3 is the card expected to open the sights, and the tap goes to
        // card_view_outer inside that row.
        cards.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card_view_outer).performClick();
        Intent sights = shadowOf(services).getNextStartedActivity();
        HotelInfoPOIStaticGridActivity grid = Robolectric.buildActivity(HotelInfoPOIStaticGridActivity.class, sights).setup().get();
        RecyclerView list = grid.findViewById(R.id.poiGrid);
        // RecyclerView creates view holders only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition would return null; 1080 by 4000 pixels is tall enough
        // for the positions the tests use.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return grid;
    }

    @Test
    public void theCitysPoisShowAndATappedOneOpensItsPage() {
        HotelInfoPOIStaticGridActivity grid = openSights();
        assertEquals("Sights of Solothurn", grid.getTitle().toString());
        // three POIs and the footer link to the city's page
        assertEquals(4, grid.adapter.getItemCount());
        assertEquals("St. Ursen Cathedral", grid.items.get(0).getName());
        assertEquals(HotelInfoPOIStaticGridActivity.FOOTER, grid.adapter.getItemViewType(3));
        RecyclerView list = grid.findViewById(R.id.poiGrid);
        // The first card starts HotelInfoPOIActivity with the POI's id in poiId, while the third
        // starts HotelInfoPOIBusinessActivity, so the target activity is chosen per item, not
        // fixed for the grid.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view_outer).performClick();
        Intent page = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity", page.getComponent().getClassName());
        assertEquals("poi-cathedral", page.getStringExtra("poiId"));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view_outer).performClick();
        assertEquals("com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity", shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSearchNarrowsTheGridOrSaysNothingIsFound() {
        HotelInfoPOIStaticGridActivity grid = openSights();
        EditText search = grid.findViewById(R.id.searchEdit);
        search.setText("astronomical");
        // The search is run by sending the DONE editor action after each setText, as a keyboard's
        // done key would.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Two items remain, with poi-clocktower first in items.
        assertEquals(2, grid.adapter.getItemCount());
        assertEquals("poi-clocktower", grid.items.get(0).getId());
        search.setText("museum");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // When no POI matches, position 0 holds the SEARCH_NO_RESULTS view type instead of a card.
        assertEquals(HotelInfoPOIStaticGridActivity.SEARCH_NO_RESULTS, grid.adapter.getItemViewType(0));
    }
}
