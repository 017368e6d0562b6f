/*
 * Shows the hotel's services as a grid built from the app data container's hotelDAO nodes, which
 * load on a background thread when not yet in memory. buildServices rebuilds the card list from
 * the network state, the partners' context values in alterModes, and the content. refreshServices
 * and applyPartnersAlterMode skip the rebuild while updatesSuspended is set, which happens while
 * the out-of-area question is open. pendingRefresh carries a held-back refresh to resumeServices.
 * onResume starts a fresh HandlerThread per visit for the partners' sync. Location permission, GPS
 * state and distance from the hotel's region decide whether tracking starts and whether that
 * question appears.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.RegionLocation;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import app.prefs.PreferencesManager;
import background.LocationTracker;
import eventbus.EventBus;
import events.PartnerStatusEvent;
import background.LocationTrackingTask;
import dialogs.DialogFactory;
import geo.GeoUtils;
import hotelinfo.HotelServicesAdapter;
import hotelinfo.LinkClickListener;
import links.LinkOpener;
import location.LocationHelper;
import network.NetworkUtils;
import throttle.Throttle;

/**
 * The hotel's services grid: a card for each service of the hotel's content, which opens the
 * service's screen; the hotel's welcome page on top, a banner while offline, a "more info" link.
 */
public class HotelInfoServicesActivity extends AGActionBarActivity {
    /**
     * One minute passes between runs of the location tracking task.
     */
    static final long TRACKING_PERIOD_MS = 60000;

    // Why the user last left the hotel's services
    public enum ExitReason { OUTSIDE_BY_USER_ANSWER }

    /**
     * These fields are static, so the reason and time outlast this screen and are shared by every
     * instance.
     */
    public static ExitReason exitReason;
    public static long exitTime;

    // A card of the grid
    public static final class ServiceItem {
        public final Node node;
        /**
         * true for cards that take no tap (the offline banner, header and spacer) and for services
         * whose context value is false.
         */
        public final boolean noClick;

        public ServiceItem(Node node, boolean noClick) {
            this.node = node;
            this.noClick = noClick;
        }
    }

    // How many columns the full-width cards span
    public static final class SpanConfig {
        /**
         * This holds the column count, so a full-width card fills a row: 2 columns in portrait, 3
         * in landscape.
         */
        public int spanSize;
    }

    public final List<ServiceItem> services = new ArrayList<>();
    public final SpanConfig spanConfig = new SpanConfig();
    // The grid and its adapter
    public RecyclerView servicesList;
    public HotelServicesAdapter servicesAdapter;
    public Handler handler;
    /**
     * These flags are volatile because the partner sync and loading threads read and write them
     * alongside the UI thread.
     */
    public volatile boolean updatesSuspended;
    public volatile boolean finishing;
    public volatile boolean pendingRefresh;
    public volatile boolean destroyed;
    // The partners' context values are to be fetched anew; the last ones fetched
    public volatile boolean partnersReloadNeeded = true;
    public String lastContextValues;
    // Whether each context value (a partner's "open") holds; a service bound to one that does not is shown off
    private volatile Map<String, Boolean> alterModes = new HashMap<>();
    public boolean servicesShown;
    public boolean servicesVisible;
    public boolean locationPromptShown;
    // How a downloaded update is installed: 1 after the user's word, 2 at once
    public int updateType;
    private boolean locationAsked;
    private boolean partnersPolled;
    private final AGActionBarActivity.SizeInfo sizes = new AGActionBarActivity.SizeInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_services);
        handler = new Handler(Looper.getMainLooper());
        servicesList = findViewById(R.id.servicesList);
        sizes.count = screenOrientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
        // Each card's width is the screen width minus one margin per column, split evenly. For
        // example, 1080 px, 2 columns and a 16 px margin give (1080 - 32) / 2 = 524 px.
        sizes.width = (float) (displayMetrics.widthPixels - sizes.count * gridMargin) / sizes.count;
        spanConfig.spanSize = sizes.count;
        GridLayoutManager grid = new GridLayoutManager(this, sizes.count);
        // The lookup decides per position how many of the columns a card spans.
        grid.setSpanSizeLookup(new ServicesSpanSizeLookup(this));
        servicesList.setLayoutManager(grid);
        // The second callback stores urgency's value for the update found in updateType.
        checkForUpdate(new AppUpdateStateListener(this), info -> updateType = urgency(info));
        AppDataContainer data = AppData.getInstance().getContainer();
        // With content already in memory the grid shows at once. Otherwise it loads on a
        // background thread and is shown back on the UI thread.
        if (data != null && data.hotelDAO != null) {
            showServices();
            return;
        }
        new Thread(() -> {
            JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
            runOnUiThread(this::showServices);
        }).start();
    }

    private void showServices() {
        AppDataContainer data = AppData.getInstance().getContainer();
        // This guards the background path: the screen may be destroyed, or the load may have left
        // no hotel data, by the time this runs.
        if (destroyed || data == null || data.hotelDAO == null) {
            return;
        }
        AppDataContainer.HotelInfoDoc doc = data.hotelInfoDoc;
        TextView title = findViewById(R.id.hotelTitle);
        title.setText(doc.name);
        // The title opens the hotel's web link only when the document has one.
        if (doc.web != null) {
            title.setOnClickListener(new LinkClickListener(this, doc.web));
        }
        WebView webView = null;
        if (doc.welcomeHtml != null) {
            webView = new WebView(this);
            // The HTML is passed inline as UTF-8, with no base URL.
            webView.loadDataWithBaseURL(null, doc.welcomeHtml, "text/html", "utf-8", null);
        }
        // The header card exists only when there is a welcome page to put in it.
        buildServices(webView != null);
        servicesAdapter = new HotelServicesAdapter(this, services, webView, sizes, 0, doc.viewMode, doc.moreInfoText,
                getColor(R.color.color_label_background), getColor(R.color.color_white_true), false, true);
        servicesList.setAdapter(servicesAdapter);
        // The post runs after the adapter is attached and the current message finishes.
        handler.post(new ServicesVisibleRunnable(this));
        updatePushToggle();
        checkLocation(doc.region);
    }

    // The cards: the offline banner, the welcome page, the hotel's services, the more-info link, a spacer
    private void buildServices(boolean withHeader) {
        AppDataContainer data = AppData.getInstance().getContainer();
        services.clear();
        if (!NetworkUtils.isNetworkAvailable()) {
            // The network is checked on each rebuild, so a refresh adds or drops the offline
            // banner as the connection changes; it always comes first.
            services.add(new ServiceItem(new Node("noNetworkItem", "noNetworkItem"), true));
        }
        if (withHeader) {
            services.add(new ServiceItem(new Node("header", "header"), true));
        }
        for (Node node : data.hotelDAO.nodes) {
            Object contextValue = node.getParams() == null ? null : node.getParams().get("contextValue");
            // A service is shown off only when it has a context value that alterModes maps to
            // false. A value not in the map counts as true. For example, contextValue "spa" with
            // {"spa": false} gives noClick true, and with an empty map gives false.
            services.add(new ServiceItem(node, contextValue != null && !alterModes.getOrDefault(contextValue.toString(), true)));
        }
        String moreInfo = data.hotelInfoDoc.moreInfoText;
        // A more-info text of only whitespace counts as absent.
        if (moreInfo != null && !moreInfo.trim().isEmpty()) {
            services.add(new ServiceItem(new Node("hotelNewsMoreInfoLink", "hotelNewsMoreInfoLink"), false));
        }
        // The spacer card is always last.
        services.add(new ServiceItem(new Node("emptyAuxiliaryItem", "emptyAuxiliaryItem"), true));
    }

    // The partners' context values: first those FirebaseService fetches, later the screen's own polls
    @Override
    protected void onResume() {
        super.onResume();
        HandlerThread partners = new HandlerThread("partners-" + System.nanoTime());
        partners.start();
        AppData.getInstance().setLastThreadName(partners.getName());
        // The first resume asks FirebaseService for the values. The runnable is told whether this
        // is the first visit, and partnersPolled turns true after the post.
        if (!partnersPolled) {
            FirebaseService.loadContextValues();
        }
        // a shown screen asks for the partners' values anew
        partnersReloadNeeded = true;
        new Handler(partners.getLooper()).post(new PartnersSyncRunnable(this, partners, !partnersPolled));
        partnersPolled = true;
    }

    // Takes the partners' context values into the cards, which the refresh after it shows; the open POI pages at once
    public void applyPartnersAlterMode(HashMap<String, Boolean> modes) {
        // alterModes is assigned on the calling thread before the UI post, so the rebuild there
        // reads the new map.
        alterModes = modes;
        runOnUiThread(() -> {
            // While updates are held back the cards are not rebuilt, but the event still goes out.
            if (servicesAdapter != null && !updatesSuspended) {
                buildServices(servicesAdapter.webView != null);
            }
            EventBus.getInstance().post(new PartnerStatusEvent());
        });
    }

    // Shows the content anew, or later when updates are held back
    public void refreshServices() {
        if (servicesAdapter == null || updatesSuspended) {
            // The refresh is remembered and runs from resumeServices. It also waits when the grid
            // has no adapter yet.
            pendingRefresh = true;
            return;
        }
        pendingRefresh = false;
        buildServices(servicesAdapter.webView != null);
        servicesAdapter.notifyDataSetChanged();
        // The post lets the grid lay out the new cards before ServicesReadyRunnable runs.
        servicesList.post(new ServicesReadyRunnable(this));
    }

    // Opens the tapped card's service, or the hotel's more-info page
    public void onServiceClick(View view, String id, String type) {
        AppDataContainer data = AppData.getInstance().getContainer();
        // The more-info card has no node; its fixed id opens the document's link instead.
        if ("hotelNewsMoreInfoLink".equals(id)) {
            LinkOpener.open(this, data.hotelInfoDoc.moreInfoLink);
            return;
        }
        Node node = AppData.getInstance().getNodeById(id);
        // An id with no node is ignored.
        if (node != null) {
            openService(node);
        }
    }

    // The services follow the user's position when allowed; once, the screen asks for it
    private void checkLocation(RegionLocation region) {
        // Without a region there is neither tracking nor the out-of-area question.
        if (region == null) {
            return;
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            continueWithLocation(region);
        } else if (!locationAsked) {
            locationAsked = true;
            DialogFactory.DialogBuilder.INSTANCE.createDialog(this, null, getString(R.string.location_prompt),
                    getString(R.string.yes), getString(R.string.no), new DialogActionListener(this, region, 1), null,
                    R.layout.alert_dialog).show();
        }
    }

    /**
     * Tracks the user's position; asks to turn the GPS on when it is off (unless the user said not
     * to), and asks whether the user has left when the position is outside the hotel's area.
     */
    public void continueWithLocation(RegionLocation region) {
        // Permission is checked again because this method is public and can run after the dialog.
        // Without permission nothing starts.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Tracking starts even when GPS is off.
        startTracking();
        LocationManager locations = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locations.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Only the exact string "true" hides the GPS dialog; any other or missing value shows
            // it.
            if (!"true".equals(PreferencesManager.instance.getPreferenceString("hideGPSDialog"))) {
                Dialog dialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(this, null, getString(R.string.gps_off),
                        getString(R.string.go_to_settings), getString(R.string.text_button_cancel),
                        new OpenLocationSettingsListener(this), null, R.layout.alert_dialog_gps);
                dialog.setOnDismissListener(new GpsDialogDismissListener(dialog));
                dialog.show();
            }
            // With GPS off, the distance check is skipped.
            return;
        }
        LatLng here = LocationHelper.current.getLastLocation();
        // There is no question without a last position, while Throttle is suspended, while one is
        // already shown, or inside the radius. For example, 150 m from a region of radius 200
        // returns here, while 250 m goes on to ask.
        if (here == null || Throttle.instance.isSuspended() || locationPromptShown
                || GeoUtils.distanceMeters(here.getLat(), here.getLng(), region.lat, region.lng) <= region.radius) {
            return;
        }
        locationPromptShown = true;
        // Grid updates pause while the question is open. The second button clears the flag and
        // runs any held refresh.
        updatesSuspended = true;
        DialogFactory.DialogBuilder.INSTANCE.createDialog(this, null, getString(R.string.outside_question),
                getString(R.string.outside_yes), getString(R.string.outside_no), new DialogChoiceListener(this, 1),
                (dialog, which) -> {
                    locationPromptShown = false;
                    resumeServices();
                }, R.layout.alert_dialog).show();
    }

    // Lets the held back updates of the grid through
    public void resumeServices() {
        updatesSuspended = false;
        if (pendingRefresh) {
            refreshServices();
        }
    }

    private static void startTracking() {
        LocationTracker tracker = LocationTracker.getInstance();
        // An existing timer means tracking already runs, so calling this twice starts one timer
        // only. Without a tracker, nothing starts.
        if (tracker == null || tracker.timer != null) {
            return;
        }
        // The timer is a named daemon timer; the task runs at once, then every minute.
        tracker.timer = new Timer("location tracking", true);
        tracker.trackingTask = new LocationTrackingTask();
        tracker.timer.schedule(tracker.trackingTask, 0, TRACKING_PERIOD_MS);
    }

    private static void stopTracking() {
        LocationTracker tracker = LocationTracker.getInstance();
        if (tracker != null && tracker.timer != null) {
            tracker.timer.cancel();
            // Clearing the fields lets startTracking start again later.
            tracker.timer = null;
            tracker.trackingTask = null;
        }
    }

    // Asks to turn the hotel's messages on, or off when they are on
    public void onPushToggle(View view) {
        // The last argument redraws the toggle's icon after the user's choice.
        askHotelPush(new ServicesDisablePushListener(this), new PushPermissionDialogListener(this), this::updatePushToggle);
    }

    private void updatePushToggle() {
        ((ImageView) findViewById(R.id.pushToggle)).setImageResource(isHotelPushOn() ? R.drawable.push_on : R.drawable.push_off);
    }

    // Brings the grid back to its first card
    public static void startScrollAnimation(HotelInfoServicesActivity activity) {
        if (activity.servicesList != null) {
            // Position 0 is the first card, the offline banner or header when present.
            activity.servicesList.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void onDestroy() {
        // The flags are set first, so showServices, if it arrives later from the loading thread,
        // returns without touching the views.
        destroyed = finishing = true;
        unregisterInstallStateUpdListener();
        // The tracker is shared through LocationTracker.getInstance, so leaving this screen stops
        // tracking for the whole app.
        stopTracking();
        super.onDestroy();
    }
}
