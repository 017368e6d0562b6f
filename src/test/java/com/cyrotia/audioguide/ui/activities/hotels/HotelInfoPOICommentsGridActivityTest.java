/*
 * Tests the guests' tips grid and a POI's comments page, including how new comments are counted
 * for each POI. openTips opens the services card at adapter position 10, builds
 * HotelInfoPOIGridActivity from it, and waits until every POI has a count. The tests then post
 * comments, either on a POI's comments page or through a long-click dialog in the grid. They read
 * the results from the grid's counts map and from AppData's just-made comment.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import app.prefs.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOICommentsGridActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The guests' tips, as the services grid's card opens them
    static HotelInfoPOIGridActivity openTips() {
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView cards = services.findViewById(R.id.servicesList);
        // Position 10 of the services list is the tips card.
        cards.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.card_view_outer).performClick();
        Intent tips = shadowOf(services).getNextStartedActivity();
        HotelInfoPOIGridActivity grid = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, tips).setup().get();
        // Counts arrive in the background, one for each POI. Waiting until counts has an entry for
        // every POI means later counts.get calls never return null and fail on unboxing.
        AppTest.waitUntil(() -> grid.counts.size() == grid.pois.size());
        return grid;
    }

    @Test
    public void aCommentJustPostedAppearsInThePoisComments() {
        HotelInfoPOIGridActivity grid = openTips();
        ((ListView) grid.findViewById(R.id.poiCommentsList)).performItemClick(null, 0, 0);
        Intent restaurant = shadowOf(grid).getNextStartedActivity();
        HotelInfoPOICommentsGridActivity comments = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, restaurant).setup().get();
        ((EditText) comments.findViewById(R.id.commentEdit)).setText("The rösti is the best in town");
        comments.findViewById(R.id.sendComment).performClick();
        // Sending is asynchronous. The new comment appears with the hotel's guest label in front,
        // and AppData's just-made comment has been cleared by the time it is shown.
        AppTest.waitUntil(() -> comments.comments.size() == 1);
        assertEquals("Hotel Krone guest: The rösti is the best in town",
                ((ListView) comments.findViewById(R.id.commentsList)).getAdapter().getItem(0));
        assertNull(AppData.getInstance().getJustMadeComment());
    }

    @Test
    public void aCommentTakenByAReloadIsNotCountedAgainOnTheNextPoi() {
        HotelInfoPOIGridActivity grid = openTips();
        ListView rows = grid.findViewById(R.id.poiCommentsList);
        rows.performItemClick(null, 3, 3);
        HotelInfoPOICommentsGridActivity clocktower = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        AppTest.waitUntil(() -> ((ListView) clocktower.findViewById(R.id.commentsList)).getAdapter() != null);
        // Setting loadDate twice FRESH_MS in the past makes the page's last load older than
        // FRESH_MS before the next comment is sent.
        clocktower.loadDate = new Date(System.currentTimeMillis() - 2 * HotelInfoPOICommentsGridActivity.FRESH_MS);
        ((EditText) clocktower.findViewById(R.id.commentEdit)).setText("Wait for the full hour");
        clocktower.findViewById(R.id.sendComment).performClick();
        AppTest.waitUntil(() -> clocktower.comments.size() == 1);
        // A long click on row 2 opens a dialog for commenting on that row's POI. Afterwards the
        // cathedral and the clock tower together have one new comment, the cathedral's, so the
        // clock tower's earlier comment is not counted again.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Count the steps");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitUntil(() -> grid.counts.get("poi-cathedral") + grid.counts.get("poi-clocktower") == 1);
        assertEquals(1, (int) grid.counts.get("poi-cathedral"));
    }

    @Test
    public void aCommentIsCountedOnItsPoiAndAFailedOneDropped() {
        HotelInfoPOIGridActivity grid = openTips();
        ListView rows = grid.findViewById(R.id.poiCommentsList);
        // The first comment sent from the reception row's dialog brings its count to 1.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Ask for Anna at the desk");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitUntil(() -> grid.counts.get("poi-reception") == 1);
        // Without hotel_password the second comment fails. AppData briefly holds a just-made
        // comment with id error, then clears it, and the reception's count stays at 1.
        PreferencesManager.instance.removePreference("hotel_password");
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Not a guest");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitUntil(() -> AppData.getInstance().getJustMadeComment() != null);
        assertEquals("error", AppData.getInstance().getJustMadeComment().getId());
        AppTest.waitUntil(() -> AppData.getInstance().getJustMadeComment() == null);
        assertEquals(1, (int) grid.counts.get("poi-reception"));
    }
}
