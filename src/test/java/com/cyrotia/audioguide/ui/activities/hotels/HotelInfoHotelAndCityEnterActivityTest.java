/*
 * Drives the hotel and city entry screen end to end under Robolectric, against the server AppTest
 * starts once for the class. openSolothurn reaches the screen the way a user does: it taps the
 * first city on the start page, builds the entry activity from the Intent that page started, and
 * waits for the hotel list to load. loadKroneOffline builds on that by entering a hotel name and
 * confirming two dialogs. The tests then check what the flow leaves in PreferencesManager, AppData
 * and the started activities, so they depend on the shared singletons those helpers fill.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import app.prefs.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoHotelAndCityEnterActivityTest {
    /**
     * Runs once per class, before any test, so every test and helper here finds AppTest's server
     * already running.
     */
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The start page's tapped city opens the entry, as the user reaches it
    public static HotelInfoHotelAndCityEnterActivity openSolothurn() {
        // not the first run: no intro
        PreferencesManager.instance.setFirstRun(false);
        HotelInfoStartPageActivity start = Robolectric.buildActivity(HotelInfoStartPageActivity.class).setup().get();
        // The start page loads its cities in the background, so the list has no row at position 0
        // until its spinner is gone.
        AppTest.waitUntil(() -> !start.spinnerShown);
        ListView cities = start.findViewById(R.id.citiesList);
        // Clicks the first row with a null view, so the list's item click listener gets position 0
        // and id 0 but no row view.
        cities.performItemClick(null, 0, 0);
        // Robolectric does not really start the next activity. The Intent the start page tried to
        // start is read from its shadow and used to build the entry activity, so the extras the
        // page put there are kept.
        Intent entry = shadowOf(start).getNextStartedActivity();
        HotelInfoHotelAndCityEnterActivity activity =
                Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, entry).setup().get();
        // Returning before the hotels list fills would leave callers clicking an empty list or
        // searching an empty set of names.
        AppTest.waitUntil(() -> !activity.hotels.isEmpty());
        return activity;
    }

    /**
     * Clicks a view of the given dialog by its id, such as R.id.dialog_positive or
     * R.id.dialog_negative. If the dialog has no such view, findViewById gives null and the click
     * throws.
     */
    public static void tap(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    // Enters the hotel by name and loads all of it for offline use
    public static HotelInfoHotelAndCityEnterActivity loadKroneOffline() {
        HotelInfoHotelAndCityEnterActivity activity = openSolothurn();
        EditText name = activity.findViewById(R.id.hotelNameEdit);
        // Focusing the field clears its default text, as the test on an unknown name shows, so the
        // name is set only after focus.
        name.requestFocus();
        name.setText("krone");
        activity.findViewById(R.id.findHotelButton).performClick();
        // The search is followed by two confirmations, each answered with the positive button. The
        // dialog is fetched again for the second tap because getLatestDialog returns the newest
        // dialog shown.
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        // The download runs in the background; downloading turns false when it ends, and only then
        // are its results checked.
        AppTest.waitUntil(() -> !activity.downloading);
        return activity;
    }

    @Test
    public void aHotelEnteredByNameIsDownloadedAndItsServicesOpen() {
        HotelInfoHotelAndCityEnterActivity activity = loadKroneOffline();
        // After the download, preferences hold the chosen hotel, its city and its password. Its
        // images are on disk, and AppData is left with no download timer.
        assertEquals("hotel-krone", PreferencesManager.instance.getHotelId());
        assertEquals("city-solothurn", PreferencesManager.instance.getHotelCityId());
        assertEquals("krone-2024", PreferencesManager.instance.preferences.getString("hotel_password", ""));
        assertTrue(JsonRequestHelper.imageFile("restaurant.png").length() > 0);
        assertTrue(JsonRequestHelper.imageFile("cathedral.png").length() > 0);
        assertEquals("100", PreferencesManager.instance.getStringMap("hotelsLoad").get("hotel-krone"));
        // cityDownloadState and the node count are compared with the exact values that the
        // server's data gives.
        assertEquals(2, activity.cityDownloadState.get());
        assertEquals(14, AppData.getInstance().getContainer().hotelDAO.nodes.size());
        assertTrue(AppData.getInstance().getHotelDownloadTimers().isEmpty());
        // no speech engine on this device: it is offered once, and "later" goes on to the services
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_negative);
        assertEquals(HotelInfoServicesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheDownloadForgetsTheHotel() {
        HotelInfoHotelAndCityEnterActivity activity = openSolothurn();
        ((ListView) activity.findViewById(R.id.hotelsList)).performItemClick(null, 0, 0);
        // Tapping the first hotel opens a dialog, and its negative button still starts the
        // download, as downloading being true right after shows.
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_negative);
        assertTrue(activity.downloading);
        // Cancelling asks for confirmation before the download is stopped.
        activity.findViewById(R.id.cancelDownloadButton).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        // The timers are cleared in the background, so the test waits for that before it checks
        // that the hotel id and its percentage entry are gone and the entry panel is shown again.
        AppTest.waitUntil(() -> AppData.getInstance().getHotelDownloadTimers().isEmpty());
        assertNull(PreferencesManager.instance.getHotelId());
        assertFalse(AppData.getInstance().getHotelsPercents().containsKey("hotel-krone"));
        assertNotNull(activity.statusImage.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.entryPanel).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownNameIsSaidSoAndTheDefaultTextGoesOnFocus() {
        HotelInfoHotelAndCityEnterActivity activity = openSolothurn();
        EditText name = activity.findViewById(R.id.hotelNameEdit);
        // The name field starts with the default text, which focus then clears.
        assertEquals("NAME", name.getText().toString());
        name.requestFocus();
        assertEquals("", name.getText().toString());
        name.setText("Bellevue");
        activity.findViewById(R.id.findHotelButton).performClick();
        // A name that matches no hotel of the city raises the hotel_not_found toast.
        assertEquals(activity.getString(R.string.hotel_not_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoreUpdateIsDownloadedAndInstalledWhenTheUserSaysSo() {
        // AGApplication hands out a FakeAppUpdateManager here. The test marks an update with
        // available version code 2 before the entry screen opens, and the screen then shows the
        // update confirmation.
        FakeAppUpdateManager store = (FakeAppUpdateManager) AGApplication.getAppUpdateManager();
        store.setUpdateAvailable(2);
        HotelInfoHotelAndCityEnterActivity activity = openSolothurn();
        assertTrue(store.isConfirmationDialogVisible());
        // The user's acceptance and the download are played through step by step. After completion
        // the activity holds updateAction 1 and shows a dialog whose positive button starts the
        // install.
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        assertEquals(1, activity.updateAction);
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        assertTrue(store.isInstallSplashScreenVisible());
    }
}
