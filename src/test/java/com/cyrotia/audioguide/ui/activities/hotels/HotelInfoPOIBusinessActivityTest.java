/*
 * Tests the business POI page in its plain and special forms: its coupon, its partner button and
 * loading the business's own hotel. openBakery reaches the page from the third card of the city's
 * POI grid. Other tests call openSights to load the city, then build the page from hand-made
 * Intents carrying the extras an ad would. Work the page schedules runs through WorkManager's test
 * helper, and subscriptions are read back from ChatEndpoints. The tests follow the data from the
 * page into preferences, ChatDB, AppData and the workers.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;

import java.util.concurrent.Executors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.filter.InternalLinkMovementMethod;
import app.prefs.PreferencesManager;
import eventbus.EventBus;
import events.PartnerStatusEvent;
import network.NetworkUtils;
import standin.ChatEndpoints;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIBusinessActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The bakery's page, as the city's POI grid opens it
    public static ActivityController<HotelInfoPOIBusinessActivity> openBakery() {
        HotelInfoPOIStaticGridActivity grid = HotelInfoPOIStaticGridActivityTest.openSights();
        RecyclerView cards = grid.findViewById(R.id.poiGrid);
        // Adapter position 2 is the bakery's card.
        cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view_outer).performClick();
        return Robolectric.buildActivity(HotelInfoPOIBusinessActivity.class, shadowOf(grid).getNextStartedActivity()).setup();
    }

    @Test
    public void theBakerysPageGivesItsCouponOnce() {
        ActivityController<HotelInfoPOIBusinessActivity> controller = openBakery();
        HotelInfoPOIBusinessActivity page = controller.get();
        assertEquals("Bakery Suteria", ((TextView) page.findViewById(R.id.textHeader)).getText().toString());
        // a business without its special page: no pictures, texts or offers, its phone only
        assertEquals(View.GONE, page.findViewById(R.id.imageslScrollView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.web_container).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.hotelInfoBusinessOffersLayout).getVisibility());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.details)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.downloadHotelButtonCV).getVisibility());
        ViewGroup coupons = page.findViewById(R.id.couponsView);
        assertEquals("20% off a torte", ((TextView) coupons.getChildAt(0)).getText().toString());
        // Tapping the coupon starts HotelInfoCouponActivationActivity with the coupon's id, and
        // there the code stays hidden until activateCoupon is clicked.
        coupons.getChildAt(0).performClick();
        Intent activation = shadowOf(page).getNextStartedActivity();
        assertEquals("coupon-torte", activation.getStringExtra("couponId"));
        HotelInfoCouponActivationActivity coupon = Robolectric.buildActivity(HotelInfoCouponActivationActivity.class, activation).setup().get();
        assertEquals(View.GONE, coupon.findViewById(R.id.couponCode).getVisibility());
        coupon.findViewById(R.id.activateCoupon).performClick();
        assertEquals("TORTE20", ((TextView) coupon.findViewById(R.id.couponCode)).getText().toString());
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.couponCode).getVisibility());
        // back on the page, the used coupon is gone
        controller.pause().resume();
        assertEquals(View.GONE, coupons.getVisibility());
    }

    @Test
    public void loadingTheBakerysHotelSwitchesTheGuideToIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // WorkManager is set up for tests before the page opens, so the page's work is enqueued
        // into this instance. Its single-thread executor runs workers off the test thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        HotelInfoPOIBusinessActivity page = openBakery().get();
        // One click stores the hotel's id, language, password and content URL, plus a partnersData
        // entry made of the password and the hotel's name joined by @@. It then starts the entry
        // screen with hotelContentAutoStart and finishes the page.
        page.findViewById(R.id.downloadHotelButtonCV).performClick();
        assertEquals("hotel-roessli", PreferencesManager.instance.getHotelId());
        assertEquals("de", PreferencesManager.instance.getHotelLanguage());
        assertEquals("roessli-2024", PreferencesManager.instance.getHotelPassword());
        assertEquals("https://content.example/static/mtg/output//hotel-roessli/", PreferencesManager.instance.getContentUrl());
        assertTrue(PreferencesManager.instance.getStringMap("partnersData").get("hotel-roessli").startsWith("roessli-2024@@Gasthof Rössli@@"));
        Intent entry = shadowOf(page).getNextStartedActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), entry.getComponent().getClassName());
        assertTrue(entry.getBooleanExtra("hotelContentAutoStart", false));
        assertTrue(page.isFinishing());
        // the hotel's chat, then its content load in the background
        AppTest.waitUntil(() -> AppData.getInstance().getContainer() != null
                && "hotel-roessli".equals(AppData.getInstance().getContainer().hotelInfoDoc.id));
        assertEquals("hotel-roessli", ChatDB.getInstance().getAllAllowedHotels().get(0).getId());
        // once online, the system-messages worker subscribes the device to the new hotel's messages
        WorkInfo worker = WorkManager.getInstance(context)
                .getWorkInfosForUniqueWork(SubscribeWorkerHotelSystemMessages.class.getName()).get().get(0);
        // The worker waits on its constraints. setAllConstraintsMet releases it, and the test then
        // polls for the device's subscription to the new hotel's system topic.
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(worker.getId());
        AppTest.waitUntil(() -> ChatEndpoints.isSubscribed("system_hotel-roessli", NetworkUtils.getDeviceCode()));
    }

    @Test
    public void theSpecialPageShowsTheOffersAndFollowsThePartnersStatus() {
        HotelInfoPOIStaticGridActivityTest.openSights();
        // as an ad opens it
        Intent intent = new Intent().putExtra("poiId", "poi-bakery").putExtra("activityTitle", "Bakery Suteria")
                .putExtra("special", true).putExtra("adId", "offer-torte");
        // Setting special to true selects the page's special form, with details, offers and
        // pictures, unlike the plain page openBakery opens.
        HotelInfoPOIBusinessActivity page = Robolectric.buildActivity(HotelInfoPOIBusinessActivity.class, intent).setup().get();
        // phone, e-mail and web address
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.details)).getChildCount());
        // The page is expected to use the shared InternalLinkMovementMethod instance for links in
        // its description, not a new one.
        assertSame(InternalLinkMovementMethod.getSharedInstance(), page.descriptionView.getMovementMethod());
        RecyclerView offers = page.findViewById(R.id.hotelInfoBannersRecyclerView);
        assertEquals(2, offers.getAdapter().getItemCount());
        // the picture opens on the information page
        ViewGroup strip = page.findViewById(R.id.imagesList);
        // A picture on the special page opens the information page, marked by its documentNumber
        // extra.
        strip.getChildAt(0).findViewById(R.id.picture).performClick();
        Intent information = shadowOf(page).getNextStartedActivity();
        assertEquals("images_from_poi", information.getStringExtra("documentNumber"));
        // offline, a change of the partners' status dims the partner's button
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EventBus.getInstance().post(new PartnerStatusEvent());
        assertEquals(0.5f, page.partnerButtonView.button.getAlpha(), 0);
    }

    @Test
    public void anAdsCouponStaysOnThePageItOpens() {
        HotelInfoPOIStaticGridActivityTest.openSights();
        // an ad whose offer is none of the page's own
        Intent intent = new Intent().putExtra("poiId", "poi-cathedral").putExtra("adId", "offer-torte");
        HotelInfoPOIBusinessActivity page = Robolectric.buildActivity(HotelInfoPOIBusinessActivity.class, intent).setup().get();
        ViewGroup coupons = page.findViewById(R.id.couponsView);
        // The ad's coupon is added to the cathedral's page even though it is not one of that POI's
        // offers, and it is the only coupon there.
        assertEquals(1, coupons.getChildCount());
        assertEquals("20% off a torte", ((TextView) coupons.getChildAt(0)).getText().toString());
    }
}
