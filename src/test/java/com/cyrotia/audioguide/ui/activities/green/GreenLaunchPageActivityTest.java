/*
 * Checks the green launch page against the certificate URL and expiry date kept in preferences.
 * With a date of today or later the page loads the URL into certificateView and shows the valid
 * text with no dialog. With a past, blank or missing date it loads nothing and opens a dialog
 * instead, whose positive button closes the page.
 */
package com.cyrotia.audioguide.ui.activities.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cyrotia.audioguide.solothurn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import app.prefs.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class GreenLaunchPageActivityTest {
    static final String CERTIFICATE = "https://guide.example/certificates/7f3a.html";

    @Test
    public void aValidCertificateShowsUntilItsLastDay() {
        PreferencesManager.instance.setValue("mobile_green_certificate_url", CERTIFICATE);
        // The expiry date is today, in LocalDate's ISO form, so the last day itself must still
        // count as valid.
        PreferencesManager.instance.setValue("mobile_green_certificate_expire_date", LocalDate.now().toString());
        GreenLaunchPageActivity activity = Robolectric.buildActivity(GreenLaunchPageActivity.class).setup().get();
        assertEquals(CERTIFICATE, shadowOf(activity.certificateView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.green_certificate_valid, LocalDate.now().toString()),
                ((TextView) activity.findViewById(R.id.certificateExpires)).getText().toString());
        // A valid certificate opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anExpiredCertificateIsNotShownAndThePageCloses() {
        String yesterday = LocalDate.now().minusDays(1).toString();
        PreferencesManager.instance.setValue("mobile_green_certificate_url", CERTIFICATE);
        PreferencesManager.instance.setValue("mobile_green_certificate_expire_date", yesterday);
        GreenLaunchPageActivity activity = Robolectric.buildActivity(GreenLaunchPageActivity.class).setup().get();
        // With yesterday's date the URL is never loaded at all.
        assertNull(shadowOf(activity.certificateView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.green_certificate_expired, yesterday),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // performClick returns true only when a click listener ran, and after it the page must be
        // finishing.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACertificateOrWithAnUnreadableDateNothingShows() {
        // No certificate is set in preferences here, so the page shows the missing text.
        GreenLaunchPageActivity activity = Robolectric.buildActivity(GreenLaunchPageActivity.class).setup().get();
        assertEquals(activity.getString(R.string.green_certificate_missing),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // Even a far-off date is rejected when written as day.month.year instead of the ISO form
        // the other tests store.
        assertTrue(!GreenLaunchPageActivity.isValid("31.12.2999"));
        // a certificate with a blank date counts as none
        PreferencesManager.instance.setValue("mobile_green_certificate_url", CERTIFICATE);
        PreferencesManager.instance.setValue("mobile_green_certificate_expire_date", "");
        activity = Robolectric.buildActivity(GreenLaunchPageActivity.class).setup().get();
        assertNull(shadowOf(activity.certificateView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.green_certificate_missing),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }
}
