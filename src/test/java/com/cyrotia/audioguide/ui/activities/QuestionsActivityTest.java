/*
 * Drives the questions screen the way a guest reaches it from the hotel's services grid. It checks
 * that each star tap answers the next question and is stored, and that a second visit only shows a
 * thank-you dialog and then closes. The server is started once for the class before any screen is
 * built.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.prefs.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class QuestionsActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    @Test
    public void theRatingsAreKeptAndClosingTheThanksLeaves() {
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView grid = services.findViewById(R.id.servicesList);
        // The card at adapter position 5 is the one whose click starts the questions screen. Its
        // started intent is kept and reused for both runs below, so both see the same extras.
        grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.card_view_outer).performClick();
        Intent opinion = shadowOf(services).getNextStartedActivity();
        QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class, opinion).setup().get();
        assertEquals(activity.questions[0], activity.questionText.getText().toString());
        // Star indexes are zero-based, so taps on 4, 1, 2, 3 give the ratings 5, 2, 3, 4 to q0,
        // q1, q2 and q3 in turn, which is exactly the map checked below.
        int[] stars = {4, 1, 2, 3};
        for (int star : stars) {
            assertTrue(activity.rateView.stars[star].performClick());
        }
        // The ratings are read back from the user database under the current hotel id, not from
        // the activity, so they are checked as stored.
        Map<String, String> ratings = UserDb.getInstance(activity).getObjectEstimation(PreferencesManager.instance.getHotelId()).getEstimations();
        assertEquals(Map.of("q0", "5", "q1", "2", "q2", "3", "q3", "4"), ratings);
        // After the last answer a dialog is showing; its positive button is what finishes the
        // screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick());
        // The finish is only observable after the main looper has run what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // asked again, the screen only thanks and leaves
        QuestionsActivity again = Robolectric.buildActivity(QuestionsActivity.class, opinion).setup().get();
        // A fresh screen built from the same intent skips the questions and shows the
        // already-answered message instead.
        assertEquals(again.getString(R.string.questions_answered),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // Dismissing the dialog, without its button, also leads to the screen finishing once the
        // looper has run.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }
}
