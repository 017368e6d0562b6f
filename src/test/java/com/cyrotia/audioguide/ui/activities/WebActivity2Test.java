/*
 * Tests the web screen for the hotel pages. open() reaches it through the start page's menu and
 * returns the set-up controller, which each test closes with try-with-resources so the activity is
 * torn down afterwards. The tests cover picking up hotel and city ids by a timed poll on the
 * activity's handler, the history offer on leaving, a video link opened in a preview dialog backed
 * by its own thread, and the static URL parser.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import app.prefs.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class WebActivity2Test {
    // The guide's hotel pages, from the start page's menu
    static ActivityController<WebActivity2> open() {
        PreferencesManager.instance.setFirstRun(false);
        HotelInfoStartPageActivity start = Robolectric.buildActivity(HotelInfoStartPageActivity.class).setup().get();
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_find_hotel));
        Intent intent = shadowOf(start).getNextStartedActivity();
        // The menu's intent must carry the hotels address under "key_url". It is passed unchanged
        // to build WebActivity2.
        assertEquals("https://guide.example/hotels", intent.getStringExtra("key_url"));
        return Robolectric.buildActivity(WebActivity2.class, intent).setup();
    }

    @Test
    public void theLastHotelPageVisitedIsPickedUpAndLeavingOffersTheHistory() {
        try (ActivityController<WebActivity2> controller = open()) {
            WebActivity2 activity = controller.get();
            // Reports a finished page whose query holds both hid and cid, as the guide's hotel
            // pages do.
            shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "https://guide.example/hotel?hid=h-7&cid=city-olten");
            // the first poll found nothing; the next one, 30 s later, finds the hotel page
            shadowOf(activity.handler.getLooper()).idleFor(Duration.ofSeconds(30));
            // The pair is stored as hid, then "@@", then cid, giving "h-7@@city-olten" for this
            // page.
            assertEquals("h-7@@city-olten", PreferencesManager.instance.getPreferenceString("hidAndCid"));
            assertTrue(activity.hidRequested);

            // Leaving asks first with a dialog. Its positive button starts the partners history
            // screen, finishes this one and clears the dialog field, once the looper has run.
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.findViewById(R.id.dialog_positive).performClick());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(HotelInfoPartnersHistoryActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            assertNull(activity.dialog);
        }
    }

    @Test
    public void aLinkedVideoOpensInAPreviewThatClosesWithItsThread() throws Exception {
        try (ActivityController<WebActivity2> controller = open()) {
            WebActivity2 activity = controller.get();
            Uri video = Uri.parse("https://guide.example/videos/krone.mp4");
            // A true result means the web view does not load the video itself; the activity shows
            // it in its preview dialog instead.
            assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, new WebResourceRequest() {
                @Override public Uri getUrl() { return video; }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return false; }
                @Override public boolean hasGesture() { return true; }
                @Override public String getMethod() { return "GET"; }
                @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
            }));
            assertTrue(activity.previewDialog.isShowing());
            // Dismissing the preview hides the video view and clears the dialog field, and the
            // preview thread ends. The join waits up to five seconds for it.
            activity.previewDialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, activity.videoPreview.getVisibility());
            assertNull(activity.previewDialog);
            activity.previewThread.join(5000);
            assertTrue(!activity.previewThread.isAlive());
        }
    }

    @Test
    public void onlyAPageWithBothHotelAndCityCounts() {
        // parseHidAndCid takes newline-separated URLs. A page with only hid gives null. Among
        // several, the result is the last URL having both parameters in any order, so "h-2" is at
        // index 0 and the mailto line is ignored.
        assertNull(WebActivity2.parseHidAndCid("https://guide.example/hotel?hid=h-7\nhttps://guide.example/hotels"));
        assertEquals("h-2", WebActivity2.parseHidAndCid("https://guide.example/hotel?hid=h-1&cid=c\nhttps://guide.example/hotel?cid=c&hid=h-2\nmailto:x@y")[0]);
    }
}
