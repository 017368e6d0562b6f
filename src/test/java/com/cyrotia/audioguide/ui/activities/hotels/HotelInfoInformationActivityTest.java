package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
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

import network.NetworkUtils;
import standin.ChatEndpoints;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoInformationActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    @Test
    public void theReceptionsPageShowsItsInformationAndTurnsTheMessagesOn() {
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView cards = services.findViewById(R.id.servicesList);
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view_outer).performClick();
        Intent reception = shadowOf(services).getNextStartedActivity();
        HotelInfoInformationActivity page = Robolectric.buildActivity(HotelInfoInformationActivity.class, reception).setup().get();
        assertEquals("Reception", ((TextView) page.findViewById(R.id.infoTitle)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.infoText)).getText().toString().contains("Wi-Fi: Krone-Guest"));
        Button push = page.findViewById(R.id.pushButton);
        push.performClick();
        HotelInfoHotelAndCityEnterActivityTest.tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        AppTest.waitUntil(() -> ChatEndpoints.isSubscribed("hotel_hotel-krone", NetworkUtils.getDeviceCode()));
        // the button follows once the dialog has gone (the subscription may be quicker)
        AppTest.waitUntil(() -> page.getString(R.string.push_stop).equals(push.getText().toString()));
    }
}
