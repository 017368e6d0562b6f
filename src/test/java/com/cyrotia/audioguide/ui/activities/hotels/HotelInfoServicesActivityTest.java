package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoServicesActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The services, as the entry opens them after the hotel's download
    public static HotelInfoServicesActivity openKroneServices() {
        HotelInfoHotelAndCityEnterActivity entry = HotelInfoHotelAndCityEnterActivityTest.loadKroneOffline();
        HotelInfoHotelAndCityEnterActivityTest.tap(ShadowDialog.getLatestDialog(), R.id.dialog_negative);
        Intent services = shadowOf(entry).getNextStartedActivity();
        HotelInfoServicesActivity activity = Robolectric.buildActivity(HotelInfoServicesActivity.class, services).setup().get();
        RecyclerView grid = activity.findViewById(R.id.servicesList);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        return activity;
    }

    @Test
    public void theHotelsServicesShowAndOpenTheirScreens() {
        HotelInfoServicesActivity activity = openKroneServices();
        assertTrue(activity.servicesVisible);
        // welcome page, nine services, more info, spacer
        assertEquals(12, activity.adapter.getItemCount());
        assertEquals(98, activity.adapter.getItemViewType(0));
        assertEquals(96, activity.adapter.getItemViewType(10));
        assertEquals(95, activity.adapter.getItemViewType(11));
        RecyclerView grid = activity.findViewById(R.id.servicesList);
        // the restaurant's card opens its POI page
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view_outer).performClick();
        Intent poi = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity", poi.getComponent().getClassName());
        assertEquals("poi-restaurant", poi.getStringExtra("poiId"));
        assertEquals("Restaurant", poi.getStringExtra("activityTitle"));
        // the news card counts the unread news
        assertEquals("2", ((TextView) grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.newNbrNewsText)).getText().toString());
        // the website card opens the web address
        grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.card_view_outer).performClick();
        assertEquals("https://www.example.org/krone", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineTheGridStartsWithTheNoNetworkBanner() {
        HotelInfoHotelAndCityEnterActivity entry = HotelInfoHotelAndCityEnterActivityTest.loadKroneOffline();
        shadowOf((ConnectivityManager) entry.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HotelInfoServicesActivity activity = Robolectric.buildActivity(HotelInfoServicesActivity.class).setup().get();
        assertEquals(97, activity.adapter.getItemViewType(0));
        assertEquals(13, activity.adapter.getItemCount());
    }
}
