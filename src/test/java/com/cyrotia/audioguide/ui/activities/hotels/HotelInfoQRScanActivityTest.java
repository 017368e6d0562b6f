/*
 * Tests the QR scan screen reached from the start page's menu, where the scan itself comes back as
 * an activity result. scan() builds the start page, follows the menu intent to
 * HotelInfoQRScanActivity, catches the scanner intent that activity starts, and answers it with
 * RESULT_OK and the scanned text in SCAN_RESULT. After the user confirms, a hotel code leads
 * straight to the hotel and city entry with an automatic download. A hotel link instead goes
 * through the start page and the partner loader, which asks again. An unknown code yields a toast,
 * and yes() confirms whichever dialog is latest.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.prefs.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoQRScanActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The scan screen that the start page's menu opens, with the scanner (a device) handing back the text
    static HotelInfoQRScanActivity scan(String text) {
        PreferencesManager.instance.setFirstRun(false);
        HotelInfoStartPageActivity start = Robolectric.buildActivity(HotelInfoStartPageActivity.class).setup().get();
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_scan));
        HotelInfoQRScanActivity activity = Robolectric.buildActivity(HotelInfoQRScanActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        // The scan activity starts the scanner itself during setup, and the test checks that it
        // used the SCANNER action before faking the result.
        assertEquals(HotelInfoQRScanActivity.SCANNER, scanner.getAction());
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        return activity;
    }

    static void yes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // performClick returns true only when a click listener ran, so the assertion also proves
        // the button was wired.
        assertTrue(dialog.findViewById(R.id.dialog_positive).performClick());
    }

    @Test
    public void aHotelsCodeLoadsTheHotelIntoTheApp() {
        HotelInfoQRScanActivity activity = scan("krone-2024");
        // The confirmation dialog is not there right after the result, so the test polls for it
        // before reading its message.
        AppTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.load_scanned_partner, "Hotel Krone"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        yes();
        // Confirming finishes the scan screen, and the entry intent is read only after that.
        AppTest.waitUntil(activity::isFinishing);
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("city-solothurn", entry.getStringExtra("cityId"));
        // confirmed: the entry downloads the hotel at once
        assertTrue(entry.getBooleanExtra("hotelContentAutoStart", false));
        assertEquals("hotel-krone", PreferencesManager.instance.getHotelId());
        // The hotel is also stored in partnersData under its id, as a record that starts with the
        // scanned code and the hotel name, in the same @@-joined form the partners history reads.
        assertTrue(PreferencesManager.instance.getStringMap("partnersData").get("hotel-krone").startsWith("krone-2024@@Hotel Krone@@"));
    }

    @Test
    public void aScannedHotelLinkIsConfirmedThenLoadedAtOnce() {
        HotelInfoQRScanActivity activity = scan("https://guide.example/hotel?hid=hotel-krone&cid=city-solothurn");
        // Here the confirmation is clicked with no wait, so for a link the dialog must be up as
        // soon as the result arrives.
        yes();
        Intent start = shadowOf(activity).getNextStartedActivity();
        // The link goes out unchanged as the intent's data, and the scan screen finishes at once.
        assertEquals("https://guide.example/hotel?hid=hotel-krone&cid=city-solothurn", start.getDataString());
        assertTrue(activity.isFinishing());
        HotelInfoStartPageActivity page = Robolectric.buildActivity(HotelInfoStartPageActivity.class, start).setup().get();
        HotelInfoStartPageLoadPartnerActivity partner = Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The loader asks for confirmation again; the test waits until partnerText names the hotel
        // before pressing yes.
        AppTest.waitUntil(() -> "Hotel Krone".equals(partner.partnerText.getText().toString()));
        yes();
        AppTest.waitUntil(partner::isFinishing);
        Intent entry = shadowOf(partner).getNextStartedActivity();
        assertTrue(entry.getBooleanExtra("hotelContentAutoStart", false));
        // The scanned code ends up stored as hotel_password.
        assertEquals("krone-2024", PreferencesManager.instance.getPreferenceString("hotel_password"));
    }

    @Test
    public void anUnknownCodeIsSaid() {
        HotelInfoQRScanActivity activity = scan("no-such-code");
        // An unknown code ends in a qr_code_unknown toast, which arrives later and so is polled
        // for.
        AppTest.waitUntil(() -> activity.getString(R.string.qr_code_unknown).equals(ShadowToast.getTextOfLatestToast()));
    }
}
