/*
 * Exercises the POI detail page under Robolectric, and in the last test
 * HotelInfoPOIBusinessActivity too. openCathedral reaches the page the way the city's POI grid
 * opens it: it clicks the first card of HotelInfoPOIStaticGridActivityTest.openSights and builds
 * the page from the Intent the grid started. It returns the controller, so tests can drive pause,
 * resume and configuration changes. The tests rely on AudioPlayerManager.instance and
 * FavoritesHelper keeping state across the page, and on Robolectric's looper, media player, toast
 * and text-to-speech shadows for time, audio and speech.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.SlideShowActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import player.AudioPlayerManager;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The cathedral's page, as the city's POI grid opens it
    public static ActivityController<HotelInfoPOIActivity> openCathedral() {
        HotelInfoPOIStaticGridActivity grid = HotelInfoPOIStaticGridActivityTest.openSights();
        RecyclerView cards = grid.findViewById(R.id.poiGrid);
        // Adapter position 0 is the cathedral's card in the grid that openSights loads.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view_outer).performClick();
        // setup runs create, start, resume and visible, so the page is fully laid out when it is
        // returned. Tests that need further lifecycle steps keep the controller.
        return Robolectric.buildActivity(HotelInfoPOIActivity.class, shadowOf(grid).getNextStartedActivity()).setup();
    }

    @Test
    public void theCathedralsPageShowsItsGuide() {
        HotelInfoPOIActivity page = openCathedral().get();
        // The POI's name is set both as the activity title and in the header view.
        assertEquals("St. Ursen Cathedral", page.getTitle().toString());
        assertEquals("St. Ursen Cathedral", ((TextView) page.findViewById(R.id.textHeader)).getText().toString());
        assertEquals("The cathedral of the old town, with its eleven bells",
                ((TextView) page.findViewById(R.id.htmlDescription)).getText().toString());
        assertEquals("Open daily 8:00-18:00", ((TextView) page.findViewById(R.id.info)).getText().toString());
        // address, phone and web address; the cathedral's guide
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.details)).getChildCount());
        assertEquals("Guide to the cathedral", ((TextView) ((ViewGroup) page.findViewById(R.id.pdfView)).getChildAt(0)).getText().toString());
        // two pictures, then the video's
        ViewGroup strip = page.findViewById(R.id.imagesList);
        assertEquals(3, strip.getChildCount());
        assertEquals(View.VISIBLE, strip.getChildAt(2).findViewById(R.id.videoIcon).getVisibility());
        // six icons are wider than the phone: the slider's arrows show
        assertEquals(6, ((ViewGroup) page.findViewById(R.id.iconsLLPanel)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iconsLLPanelRightArrow).getVisibility());
        // the description has a link: the hint tells it
        assertEquals(page.getString(R.string.links_active), ShadowToast.getTextOfLatestToast());
        // the hotel's picture stands behind the page
        assertTrue(((ImageView) page.findViewById(R.id.activityBackground)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theStripScrollsUntilTouchedAndOpensItsPictures() {
        HotelInfoPOIActivity page = openCathedral().get();
        // the first step at once, the next 300 ms later
        assertEquals(1, page.scrollStep);
        // idleMainLooper moves the main looper's clock on by 300 ms and runs whatever falls due in
        // that time, which here is the next scroll step.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, page.scrollStep);
        // the user drags the strip
        View stripView = page.findViewById(R.id.imageslScrollView);
        // A down at x 200, then moves to 100 and 50 at 10 and 20 ms, makes a leftward drag of 150
        // pixels. That drag is what sets paused.
        stripView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 20, 0));
        stripView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 20, 0));
        stripView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 20, 0));
        assertTrue(page.paused);
        // While paused, eight seconds of idle time bring no further step, so scrollStep stays at
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(2, page.scrollStep);
        ViewGroup strip = page.findViewById(R.id.imagesList);
        // the clock tower's picture opens on the information page, its credit is a link
        strip.getChildAt(1).findViewById(R.id.picture).performClick();
        Intent information = shadowOf(page).getNextStartedActivity();
        assertEquals(HotelInfoInformationActivity.class.getName(), information.getComponent().getClassName());
        // node_image_index carries the tapped picture's position in the strip, here 1, and opening
        // the information page also sets restarted on the POI page.
        assertEquals(1, information.getIntExtra("node_image_index", -1));
        assertTrue(page.restarted);
        strip.getChildAt(1).findViewById(R.id.information).performClick();
        // The credit view opens a view Intent whose data is the picture's web address.
        assertEquals("https://www.example.org/zytglogge", shadowOf(page).getNextStartedActivity().getDataString());
        // the video's picture opens the slide show at the video
        strip.getChildAt(2).findViewById(R.id.picture).performClick();
        // The slide show is started for a result, so it is read from the activities started for
        // result, not from the plain next started one. KEY_IMAGEINDEX 2 is the video's position in
        // the strip.
        Intent slides = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SlideShowActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(2, slides.getIntExtra("KEY_IMAGEINDEX", -1));
    }

    @Test
    public void theAudioGuidePlaysAndPausesWhenThePageIsLeft() {
        // Every media source reports a 2000 ms duration with no preparation delay, so getDuration
        // can be checked as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<HotelInfoPOIActivity> controller = openCathedral();
        HotelInfoPOIActivity page = controller.get();
        // The clock is read before the tap so the test can check that starting playback does not
        // block the main thread for a second or more.
        long tapped = System.nanoTime();
        page.findViewById(R.id.audioPlay).performClick();
        // the tap does not hold the page
        assertTrue(System.nanoTime() - tapped < 1_000_000_000L);
        assertTrue(AudioPlayerManager.instance.isPlaying());
        assertEquals(View.VISIBLE, page.findViewById(R.id.audioPanel).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.audioPlayer).getVisibility());
        // Idling the main looper lets the player's preparation finish, after which the duration is
        // known.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, AudioPlayerManager.instance.getDuration());
        // Pausing the activity pauses the shared player. The later stop and destroy leave it
        // stopped, so the player follows the page's lifecycle and not only its buttons.
        controller.pause();
        assertTrue(AudioPlayerManager.instance.isPaused());
        controller.resume().pause().stop().destroy();
        assertTrue(AudioPlayerManager.instance.isStopped());
    }

    @Test
    public void aPoiWithoutAudioIsReadAloud() {
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView cards = services.findViewById(R.id.servicesList);
        // Adapter position 2 of the services list opens the restaurant, a POI without audio, so
        // play falls back to text-to-speech.
        cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view_outer).performClick();
        HotelInfoPOIActivity page = Robolectric.buildActivity(HotelInfoPOIActivity.class, shadowOf(services).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.audioPlay).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test delivers SUCCESS to the page's init listener itself, and the page speaks only
        // after that.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The same text that is spoken is shown in ttsPlayer, which takes the place of the hidden
        // audio player.
        assertEquals("Restaurant Krone. Swiss cooking in the old town", shadowOf(tts).getLastSpokenText());
        TextView spoken = page.findViewById(R.id.ttsPlayer);
        assertEquals(View.VISIBLE, spoken.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.audioPlayer).getVisibility());
        assertEquals("Restaurant Krone. Swiss cooking in the old town", spoken.getText().toString());
        // tapping the text pauses the reading
        spoken.performClick();
        assertTrue(AudioPlayerManager.instance.isPaused());
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void favouriteMapAndServicesFromThePage() {
        HotelInfoPOIActivity page = openCathedral().get();
        // The favourite button toggles. The first tap adds the POI and toasts its name followed by
        // favorites_toast_text; the second tap removes it.
        page.findViewById(R.id.favoriteButton).performClick();
        assertTrue(FavoritesHelper.isFavorite("poi-cathedral"));
        assertEquals("St. Ursen Cathedral " + page.getString(R.string.favorites_toast_text), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.favoriteButton).performClick();
        assertFalse(FavoritesHelper.isFavorite("poi-cathedral"));
        page.findViewById(R.id.buttonShowOnMapCV).performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(FastMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("poi-cathedral", map.getStringExtra("poiId"));
        assertFalse(map.hasExtra("search_item"));
        // the bar's services entry shows the hotel's services over the page; back hides them first
        shadowOf(page).clickMenuItem(R.id.menu_services);
        View services = ((ViewGroup) page.findViewById(R.id.serviceListContainer)).getChildAt(0);
        assertEquals(View.VISIBLE, services.getVisibility());
        page.onBackPressed();
        assertEquals(View.GONE, services.getVisibility());
        assertFalse(page.isFinishing());
    }

    @Test
    public void turnedToLandscapeThePageKeepsItsContentAndTheIconsFit() {
        ActivityController<HotelInfoPOIActivity> controller = openCathedral();
        HotelInfoPOIActivity page = controller.get();
        // The +land qualifier turns the emulated device to landscape, and configurationChange then
        // delivers the change to the page.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The instance is the same, so the page handles the change itself rather than being
        // recreated. Its strip still has three items, and the wider screen fits all six icons, so
        // the right arrow is gone.
        assertSame(page, controller.get());
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.imagesList)).getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.iconsLLPanelRightArrow).getVisibility());
    }

    @Test
    public void bothPagesOfAnUnknownPlaceClose() {
        // openSights loads the city first, so the pages below close because poi-gone is unknown,
        // not because no data is loaded.
        HotelInfoPOIStaticGridActivityTest.openSights();
        for (Class<? extends Activity> page : Arrays.asList(HotelInfoPOIActivity.class, HotelInfoPOIBusinessActivity.class)) {
            // Only create runs: each page must finish inside onCreate, both for an unknown poiId
            // and with no extras at all.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(page, new Intent().putExtra("poiId", "poi-gone")).create();
            assertTrue(controller.get().isFinishing());
            controller.destroy();
            // opened with no extras at all
            assertTrue(Robolectric.buildActivity(page).create().get().isFinishing());
        }
    }
}
