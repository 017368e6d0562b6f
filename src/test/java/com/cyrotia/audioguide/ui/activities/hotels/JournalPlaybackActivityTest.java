/*
 * Tests the journal player opened from card 11 of the Krone services grid. Entries play one after
 * another, the play button pauses and resumes, and after the last entry the controls hide and the
 * full texts show. Time moves forward by idling the main looper for set spans. ShadowMediaPlayer
 * must know the audio's length before the player sets its source.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.prefs.PreferencesManager;


@RunWith(RobolectricTestRunner.class)
public class JournalPlaybackActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    @Test
    public void theEntriesPlayOneAfterAnotherThenTheTextsShow() {
        // the audio of the entries lasts 3 s on this device
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.example/pub/hotels/hotel-krone/journal.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView cards = services.findViewById(R.id.servicesList);
        cards.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.card_view_outer).performClick();
        JournalPlaybackActivity activity = Robolectric.buildActivity(JournalPlaybackActivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        AppTest.waitUntil(() -> activity.player != null && activity.player.isPlaying());
        assertEquals(3, activity.entries.size());
        assertEquals("Good morning", activity.entryTitle.getText().toString());

        // pause and go on
        assertTrue(activity.playButton.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(activity.player.isPlaying());
        // The play icon is checked through the resource id that the drawable was made from.
        assertEquals(R.drawable.play_28_blue, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
        assertTrue(activity.playButton.performClick());
        assertTrue(activity.player.isPlaying());

        // 3100 ms after resuming takes the first 3 s entry past its end, so the second title shows
        // while the controls stay visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("Today in Solothurn", activity.entryTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.controlsView.getVisibility());
        // 6300 ms more brings the total since resuming to 9400 ms, which is beyond three entries
        // of 3000 ms each, so playback is over. The last title stays, the controls are gone, and
        // contentText begins with the first title, a line break and that entry's text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6300));
        assertEquals("This evening", activity.entryTitle.getText().toString());
        assertEquals(View.GONE, activity.controlsView.getVisibility());
        assertEquals(View.VISIBLE, activity.viewHolder.contentLayout.getVisibility());
        assertTrue(activity.viewHolder.contentText.getText().toString().startsWith("Good morning\nBreakfast"));
    }

    @Test
    public void aHotelWithoutAJournalIsAnErrorNotTheNetwork() {
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView cards = services.findViewById(R.id.servicesList);
        cards.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.card_view_outer).performClick();
        // The hotel id changes after the card click but before the activity is built, so the
        // activity loads hotel-roessli, for which the test expects no journal.
        PreferencesManager.instance.setHotelId("hotel-roessli");
        JournalPlaybackActivity activity = Robolectric.buildActivity(JournalPlaybackActivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        AppTest.waitUntil(() -> activity.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.player);
    }
}
