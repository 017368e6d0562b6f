/*
 * Tests AnimatedIntroActivity as the first run reaches it. firstRunIntro builds the start page,
 * which starts the intro, then builds the intro from that recorded intent. The intro shows its
 * pages in a dialog that advances every PAGE_MS. Leaving the dialog either opens the partner
 * loading page for a hotel and city pair left by a web link, consuming that pair, or, without one,
 * just finishes the intro.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.prefs.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class AnimatedIntroActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The intro that the start page of the first run opens
    static AnimatedIntroActivity firstRunIntro() {
        HotelInfoStartPageActivity start = Robolectric.buildActivity(HotelInfoStartPageActivity.class).setup().get();
        // The start page must have started the intro; building the intro from that same intent
        // gives it the extras the app would pass.
        Intent intro = shadowOf(start).getNextStartedActivity();
        assertEquals(AnimatedIntroActivity.class.getName(), intro.getComponent().getClassName());
        AnimatedIntroActivity activity = Robolectric.buildActivity(AnimatedIntroActivity.class, intro).setup().get();
        // Once the intro is up, the first-run flag reads false.
        assertFalse(PreferencesManager.instance.isFirstRun());
        return activity;
    }

    @Test
    public void leavingTheIntroOpensThePartnerOfAPendingHotelLink() {
        AnimatedIntroActivity intro = firstRunIntro();
        assertTrue(intro.introDialog.isShowing());
        assertEquals(intro.pages[0], intro.pageText.getText().toString());
        // Advancing the main looper by one page period moves the text to the second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AnimatedIntroActivity.PAGE_MS));
        assertEquals(intro.pages[1], intro.pageText.getText().toString());

        // a hotel page visited on the guide's web site left its hotel and city
        PreferencesManager.instance.setValue("hidAndCid", "hotel-krone@@city-solothurn");
        assertTrue(intro.introDialog.findViewById(R.id.introSkip).performClick());
        // The work that follows the dismissal runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent partner = shadowOf(intro).getNextStartedActivity();
        assertEquals(HotelInfoStartPageLoadPartnerActivity.class.getName(), partner.getComponent().getClassName());
        assertEquals("hotel-krone", partner.getStringExtra("partnerIdFromWebLink"));
        assertEquals("city-solothurn", partner.getStringExtra("destinationIdFromWebLink"));
        // The welcome-height extra is 0 here.
        assertEquals(0, partner.getIntExtra("heightOfWelcomeLL", -1));
        // The stored pair is removed, so a web link is followed only once.
        assertNull(PreferencesManager.instance.getPreferenceString("hidAndCid"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void withoutALinkLeavingTheIntroGoesBackToTheStartPage() {
        AnimatedIntroActivity intro = firstRunIntro();
        // Cancelling leaves the intro like skipping does, but with no stored pair nothing is
        // started and the intro just finishes.
        intro.introDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(intro.isFinishing());
    }
}
