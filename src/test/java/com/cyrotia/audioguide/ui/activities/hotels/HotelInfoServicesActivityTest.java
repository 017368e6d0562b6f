/*
 * Tests the hotel services grid, which openKroneServices reaches by loading the Krone hotel
 * through the entry screen's offline path, dismissing its dialog and building the services
 * activity from the intent that follows. Other test classes reuse openKroneServices to get to the
 * screens behind the grid's cards. The tests cover the card list and the screens it opens, and the
 * welcome card's web view across a rebind. They also cover the banner shown without a network,
 * turning the hotel's push messages on and off, the location prompts for users away from the hotel
 * or with GPS off, and an urgent Play update. Everything talks to the test server started once for
 * the class.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppTest;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.PreferencesManager;
import background.LocationTracker;
import network.NetworkUtils;
import standin.ChatEndpoints;
import throttle.Throttle;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoServicesActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The services, as the entry opens them after the hotel's download
    public static HotelInfoServicesActivity openKroneServices() {
        HotelInfoHotelAndCityEnterActivity entry = HotelInfoHotelAndCityEnterActivityTest.loadKroneOffline();
        // Dismissing the entry's dialog with the negative button is what sends the entry on to the
        // services screen.
        HotelInfoHotelAndCityEnterActivityTest.tap(ShadowDialog.getLatestDialog(), R.id.dialog_negative);
        Intent services = shadowOf(entry).getNextStartedActivity();
        HotelInfoServicesActivity activity = Robolectric.buildActivity(HotelInfoServicesActivity.class, services).setup().get();
        RecyclerView grid = activity.findViewById(R.id.servicesList);
        // Measuring and laying out the grid makes RecyclerView create holders, so tests can fetch
        // cards by adapter position; 4000 pixels is tall enough for the positions they use.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        return activity;
    }

    @Test
    public void theHotelsServicesShowAndOpenTheirScreens() {
        HotelInfoServicesActivity activity = openKroneServices();
        assertTrue(activity.servicesVisible);
        // welcome page, fourteen services, more info, spacer
        assertEquals(17, activity.servicesAdapter.getItemCount());
        assertEquals(98, activity.servicesAdapter.getItemViewType(0));
        assertEquals(96, activity.servicesAdapter.getItemViewType(15));
        assertEquals(95, activity.servicesAdapter.getItemViewType(16));
        RecyclerView grid = activity.findViewById(R.id.servicesList);
        // the restaurant's card opens its POI page
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view_outer).performClick();
        // The card's intent carries the POI activity, the POI id and the title that page shows.
        Intent poi = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity", poi.getComponent().getClassName());
        assertEquals("poi-restaurant", poi.getStringExtra("poiId"));
        assertEquals("Restaurant", poi.getStringExtra("activityTitle"));
        // the news card counts the unread news
        assertEquals("2", ((TextView) grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.newNbrNewsText)).getText().toString());
        // the website card opens the web address
        grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.card_view_outer).performClick();
        assertEquals("https://www.example.org/krone", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRedrawnWelcomeCardTakesTheWelcomePage() {
        HotelInfoServicesActivity activity = openKroneServices();
        RecyclerView grid = activity.findViewById(R.id.servicesList);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        // notifyItemChanged makes the grid bind position 0 again on the next layout, and the
        // assertions require a new holder rather than the old one rebound.
        activity.servicesAdapter.notifyItemChanged(0);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        assertNotSame(first, grid.findViewHolderForAdapterPosition(0));
        // The adapter keeps one webView, and after the rebind it must sit in the new holder's
        // web_container; since a view can have only one parent, it has to be taken out of the old
        // holder first.
        assertSame(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.web_container), activity.servicesAdapter.webView.getParent());
    }

    @Test
    public void offlineTheGridStartsWithTheNoNetworkBanner() {
        HotelInfoHotelAndCityEnterActivity entry = HotelInfoHotelAndCityEnterActivityTest.loadKroneOffline();
        // The active network is dropped before the services are built, so they start with no
        // connection; this activity is built without an intent.
        shadowOf((ConnectivityManager) entry.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HotelInfoServicesActivity activity = Robolectric.buildActivity(HotelInfoServicesActivity.class).setup().get();
        // A no-network row is put in front of the usual cards, so position 0 changes type and the
        // count goes from 17 to 18.
        assertEquals(97, activity.servicesAdapter.getItemViewType(0));
        assertEquals(18, activity.servicesAdapter.getItemCount());
    }

    @Test
    public void theHotelsMessagesAreTurnedOnAndOffOnTheServer() {
        HotelInfoServicesActivity activity = openKroneServices();
        activity.findViewById(R.id.pushToggle).performClick();
        // Turning on the toggle asks for confirmation first, and the subscription reaches the
        // server only after yes.
        HotelInfoHotelAndCityEnterActivityTest.tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        // Polled because the server call finishes later; the topic is "hotel_" plus the hotel id,
        // checked for this device's code.
        AppTest.waitUntil(() -> ChatEndpoints.isSubscribed("hotel_hotel-krone", NetworkUtils.getDeviceCode()));
        // A subscribed hotel is also recorded locally in the enabled owners, and an unsubscribed
        // one in the disabled owners.
        assertTrue(PreferencesManager.instance.getEnPushOwners().contains("hotel-krone"));
        activity.findViewById(R.id.pushToggle).performClick();
        HotelInfoHotelAndCityEnterActivityTest.tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        AppTest.waitUntil(() -> !ChatEndpoints.isSubscribed("hotel_hotel-krone", NetworkUtils.getDeviceCode()));
        assertTrue(PreferencesManager.instance.getDisPushOwners().contains("hotel-krone"));
    }

    @Test
    public void blockedNotificationsLeadToTheSettingsInsteadOfSubscribing() {
        HotelInfoServicesActivity activity = openKroneServices();
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        activity.findViewById(R.id.pushToggle).performClick();
        HotelInfoHotelAndCityEnterActivityTest.tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        // With notifications blocked, this second positive button belongs to a further dialog that
        // leads to the app's notification settings, and no subscription is recorded.
        HotelInfoHotelAndCityEnterActivityTest.tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(PreferencesManager.instance.getEnPushOwners().contains("hotel-krone"));
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void awayFromTheHotelTheUserIsAskedAndTheAnswerKept() {
        // Before the services open, the throttle is set with suspendFor(0), both location
        // permissions are granted, GPS is turned on and a fix in Bern is set, away from the hotel.
        Throttle.instance.suspendFor(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location bern = new Location(LocationManager.GPS_PROVIDER);
        bern.setLatitude(46.948);
        bern.setLongitude(7.447);
        shadowOf(locations()).simulateLocation(bern);
        HotelInfoServicesActivity activity = openKroneServices();
        // Away from the hotel, the activity suspends its updates and LocationTracker holds a timer
        // while the question is open.
        assertTrue(activity.updatesSuspended);
        assertNotNull(LocationTracker.getInstance().timer);
        // Answering yes records OUTSIDE_BY_USER_ANSWER in the static exitReason and clears both
        // the suspension and the prompt flag.
        HotelInfoHotelAndCityEnterActivityTest.tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        assertEquals(HotelInfoServicesActivity.ExitReason.OUTSIDE_BY_USER_ANSWER, HotelInfoServicesActivity.exitReason);
        assertFalse(activity.updatesSuspended);
        assertFalse(activity.locationPromptShown);
    }

    @Test
    public void theLocationIsAskedForAndAnOffGpsPromptCanBeSilenced() {
        // With GPS off and no permission granted, pressing yes on the first prompt requests
        // ACCESS_FINE_LOCATION first.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HotelInfoServicesActivity activity = openKroneServices();
        HotelInfoHotelAndCityEnterActivityTest.tap(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission result is delivered by hand with LOCATION_PERMISSIONS and two zeros,
        // PERMISSION_GRANTED for each, after the grant is also made in the shadow.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                HotelInfoServicesActivity.LOCATION_PERMISSIONS, new int[]{0, 0});
        android.app.Dialog gps = ShadowDialog.getLatestDialog();
        ((CheckBox) gps.findViewById(R.id.dialog_check_box)).setChecked(true);
        HotelInfoHotelAndCityEnterActivityTest.tap(gps, R.id.dialog_negative);
        // Idling lets the dialog's posted handling finish before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", PreferencesManager.instance.getPreferenceString("hideGPSDialog"));
    }

    @Test
    public void anUrgentUpdateIsInstalledWithoutAsking() {
        FakeAppUpdateManager store = (FakeAppUpdateManager) AGApplication.getAppUpdateManager();
        // The fake Play update manager reports version code 2 with priority 5, the top of Play's 0
        // to 5 scale.
        store.setUpdateAvailable(2);
        store.setUpdatePriority(5);
        // Built straight away without loading the hotel; the update check runs during setup, and
        // idling the looper lets its result come back.
        HotelInfoServicesActivity activity = Robolectric.buildActivity(HotelInfoServicesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // These calls walk the fake through the user's acceptance and a finished download.
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        // updateType ends at 2 and the fake's install splash is visible, so the update went ahead
        // without asking.
        assertEquals(2, activity.updateType);
        assertTrue(store.isInstallSplashScreenVisible());
    }
}
