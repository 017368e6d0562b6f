/*
 * Robolectric tests of the language menu on the hotel start page and of the translate item. The
 * first test opens the menu from its options item and taps the language already chosen, which
 * shows only a toast and a brief highlight that LanguageLoadTask clears. It then taps the second
 * language, confirms the dialog, and checks that the app, hotel and destination languages all
 * switch and that the screen is recreated. The second test checks that confirming the translate
 * item opens a translation app's page in the app store.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.prefs.PreferencesManager;
import menu.LanguageMenu;

@RunWith(RobolectricTestRunner.class)
public class LanguageMenuItemListenerTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    @Test
    public void choosingAnotherLanguageAsksThenSwitchesTheAppToIt() {
        try (ActivityController<HotelInfoStartPageActivity> controller =
                     Robolectric.buildActivity(HotelInfoStartPageActivity.class).setup()) {
            HotelInfoStartPageActivity activity = controller.get();
            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_language));
            LanguageMenu menu = activity.languageMenu;
            assertTrue(menu.popupWindow.isShowing());
            // Four languages, with the chosen one at row 0.
            assertEquals(4, menu.adapter.getCount());
            assertEquals("Deutsch", menu.items.get(1).title);

            // the language already chosen: nothing to confirm, the menu stays
            menu.listView.performItemClick(null, 0, 0);
            assertEquals(activity.getString(R.string.you_chosen_current_lang), ShadowToast.getTextOfLatestToast());
            // The tapped row keeps its highlight until the delayed task sets the color to 0, which
            // the wait below observes.
            assertEquals(R.color.color_very_light_gray, menu.items.get(0).color);
            assertTrue(menu.popupWindow.isShowing());
            AppTest.waitUntil(() -> menu.items.get(0).color == 0);

            menu.listView.performItemClick(null, 1, 1);
            // Tapping a different language closes the menu and asks for confirmation before
            // switching.
            assertTrue(!menu.popupWindow.isShowing());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick());
            // The switch runs on the main looper after the tap, so the looper is idled before the
            // preferences are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("de", PreferencesManager.instance.getCurrentLanguage());
            assertEquals("de", PreferencesManager.instance.getHotelLanguage());
            assertEquals("de", PreferencesManager.instance.getDestinationLanguage());
            // The activity was recreated, so the controller now holds a new instance.
            assertNotSame(activity, controller.get());
        }
    }

    @Test
    public void otherLanguagesLeadToTheStoresTranslateApp() {
        // Set so the start page opens as it does on a later run.
        PreferencesManager.instance.setFirstRun(false);
        HotelInfoStartPageActivity activity = Robolectric.buildActivity(HotelInfoStartPageActivity.class).setup().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_translate));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened through a market: URI with the translation app's package id.
        assertEquals("market://details?id=com.google.android.apps.translate", store.getDataString());
    }
}
