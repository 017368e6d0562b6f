/*
 * Base class of the app's screens, holding both per-screen and app-wide state. Its lifecycle hooks
 * keep static facts for other code. startedScreens, counted in onStart and onStop, answers
 * isActive, and currentActivity names the last resumed screen; FirebaseService reads both when a
 * push arrives. onCreate overwrites the shared screen metrics. Between onStart and onStop a
 * browser is bound for Custom Tabs, and between onResume and onPause a CallListener polls the call
 * server for calls to the chat user. The remaining methods are helpers the screens share:
 * permissions, the store's update flow, images, the services list, and opening a service's screen
 * from its link.
 */
package com.cyrotia.audioguide.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.cyrotia.mtg.model.hotel.Node;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import api.ApiClient;
import app.callbacks.CallDialogTask;
import app.callbacks.DrawableSupplier;
import app.callbacks.DialogActionListener;
import app.callbacks.LanguageMenuItemListener;
import app.prefs.PreferencesManager;
import app.filter.ExternalLinkMovementMethod;
import app.webrtc.SignalingRunnable;
import browser.CustomTabsHelper;
import dialogs.DialogFactory;
import dialogs.MenuDialog;
import menu.LanguageMenu;
import links.LinkOpener;
import log.Logger;
import map.PoiItem;
import okhttp3.Call;
import okhttp3.Response;
import storage.FileStorage;

/**
 * The base of the app's screens.
 */
public class AGActionBarActivity extends AppCompatActivity {
    // The application's context, for screens that need one outside their own life
    public static Context appInstance;
    // Set while a browser that serves Custom Tabs is bound
    public boolean customTabsEnabled;
    /**
     * Non-null only while bound or binding: onStart makes it once, and a failed bind or onStop
     * resets it.
     */
    public CustomTabsServiceConnection tabsConnection;
    // The colour of the Custom Tabs' bottom bar
    public int bottomBarColor = R.color.color_gray_border;
    /**
     * Set when the browser connects and cleared on disconnect and in onStop, so it is null until
     * the connection arrives.
     */
    private CustomTabsSession tabsSession;
    // The language chooser, while open
    public LanguageMenu languageMenu;
    // The screen's menu dialog, while open
    public MenuDialog menuDialog;
    // The banner of a beacon nearby, once shown
    public View beaconLayout;
    /**
     * Fine and coarse location together, ready for requestPermissionsCompat.
     */
    public static final String[] LOCATION_PERMISSIONS =
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    // The screen's metrics, the grids' margin and the orientation, as of the last screen created
    public static DisplayMetrics displayMetrics;
    public static int gridMargin;
    public static int screenOrientation;
    // The POI grids' margin (the grids' margin) and their mode: 0 cards, 1 and 2 rows
    public static int MARGIN;
    public static int GRID_MODE;
    // The app's screens now started (shown)
    private static int startedScreens;
    /**
     * The request code onRequestPermissionsResult answers to; results with other codes are left to
     * the superclass.
     */
    private static final int PERMISSIONS_REQUEST = 101;
    /**
     * The listener of the one request in flight; a later request replaces it, and it is cleared
     * once answered.
     */
    private PermissionRequestListener permissionListener;
    /**
     * Set by checkForUpdate; unregisterInstallStateUpdListener uses it whenever
     * installStateListener is set.
     */
    public AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;
    // The short fade of a tapped button
    public static final Animation clickAnimation = new AlphaAnimation(1f, 0.4f);
    // The screen's kind (0 a phone, 1 a small tablet, 2 a large one), its metrics and the padding of its parts
    public static int deviceType;
    /**
     * The same object as displayMetrics, set in onCreate.
     */
    public static DisplayMetrics screenMetrics;
    public static int defaultPadding;
    // The screen resumed last
    public static Activity currentActivity;
    // The action bar's title
    public TextView titleView;
    // The screen was opened from a search: the map shows its POI as the search's
    public boolean searchItem;
    // The POI page's player: that it has one, that its POI's guide can play, that the menu offers play
    public boolean hasAudioPlayer;
    public boolean audioAvailable;
    public boolean showPlay;
    // The hotel's services list of a POI page (R.id.serviceListContainer)
    public ServiceListFragment servicesFragment;
    /**
     * servicesAvailable decides, through initServices, whether the menu offers the services list;
     * showServices decides whether setupNavigation calls initServices at all.
     */
    public boolean servicesAvailable = true;
    public boolean showServices = true;
    /**
     * The menu's services item is added only while this is set, so it follows servicesAvailable as
     * of the last initServices.
     */
    private boolean servicesEntry;
    // The hint that the texts' links are active was shown
    public boolean linksActivated;
    // The screen shows its background picture (R.id.activityBackground)
    public boolean backgroundEnabled = true;

    static {
        // A static block, so the one shared animation has its 150 ms length before any screen uses
        // it.
        clickAnimation.setDuration(150);
    }

    // The width of a grid's cards and how many stand in a row
    public static final class SizeInfo {
        public float width;
        public int count;
    }

    // The width of a POI grid's cards and its columns
    public static final class Sizing {
        public float width;
        public int columns;
    }

    // Whether the app may notify, and through the named channel when the app has made it
    public static boolean isPushAllowed(Context context, String channelName) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Notifications turned off for the whole app mean off for every channel.
        if (!manager.areNotificationsEnabled()) {
            return false;
        }
        // A channel named channelName that the user turned off blocks the push; a channel that is
        // not found does not.
        for (NotificationChannelCompat channel : manager.getNotificationChannelsCompat()) {
            if (channelName.contentEquals(channel.getName()) && channel.getImportance() == NotificationManagerCompat.IMPORTANCE_NONE) {
                return false;
            }
        }
        return true;
    }

    // Whether the loaded hotel's messages are turned on
    public static boolean isHotelPushOn() {
        // Only the enabled set counts: a hotel the user must get but never turned on reads as off.
        return PreferencesManager.instance.getEnPushOwners().contains(PreferencesManager.instance.getHotelId());
    }

    // Asks to turn the hotel's messages off when they are on, else on; then the screen shows the outcome
    public void askHotelPush(DialogInterface.OnClickListener turnOff, DialogInterface.OnClickListener turnOn, Runnable shown) {
        boolean on = isHotelPushOn();
        Dialog dialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(this, getString(R.string.push_title),
                getString(on ? R.string.push_off_question : R.string.push_on_question), getString(R.string.yes),
                getString(R.string.no), on ? turnOff : turnOn, null, R.layout.alert_dialog);
        // Runs on every dismissal, whether after yes, no or back, so the screen shows the outcome
        // either way.
        dialog.setOnDismissListener(d -> shown.run());
        dialog.show();
    }

    public static void showToast(String message) {
        Toast.makeText(AGApplication.context, message, Toast.LENGTH_LONG).show();
    }

    // The session through which the bound browser gets the links ahead of opening them
    public CustomTabsSession getCustomTabsSession() {
        return tabsSession;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_language, Menu.NONE, R.string.language);
        menu.add(Menu.NONE, R.id.menu_translate, Menu.NONE, R.string.other_languages);
        // Added only after initServices has set servicesEntry; invalidateOptionsMenu makes the
        // framework call this again.
        if (servicesEntry) {
            menu.add(Menu.NONE, R.id.menu_services, Menu.NONE, R.string.services);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_services) {
            showServiceList();
            return true;
        }
        if (item.getItemId() == R.id.menu_translate) {
            // the languages the app lacks: the store's translate app
            DialogFactory.DialogBuilder.INSTANCE.createResourceDialog(this, R.string.other_languages,
                    R.string.translate_text, R.string.answer_yes, R.string.answer_no, new DialogActionListener(this, 0)).show();
            return true;
        }
        if (item.getItemId() != R.id.menu_language) {
            return super.onOptionsItemSelected(item);
        }
        // One item a supported language, named in that language
        List<String> languages = Arrays.asList(getResources().getStringArray(R.array.supported_languages_array));
        languageMenu = new LanguageMenu(this, 1, true, R.layout.language_popup_menu, null);
        for (String language : languages) {
            Locale locale = Locale.forLanguageTag(language);
            // Item ids are the languages' indexes in the array, and LanguageMenuItemListener gets
            // the same list; each name is in its own language, so "de" shows "Deutsch".
            languageMenu.addItem(languages.indexOf(language), locale.getDisplayLanguage(locale), R.drawable.ic_language, 48, 48, 0);
        }
        languageMenu.itemClickCallback = new LanguageMenuItemListener(this, languages);
        languageMenu.show(getWindow().getDecorView(), 1, getResources().getConfiguration().orientation);
        return true;
    }

    // Whether one of the app's screens is shown
    public static boolean isActive() {
        // Moving between two screens keeps this above 0, because Android starts the new screen
        // before it stops the old one.
        return startedScreens > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted before the binding, whether or not a browser is found.
        startedScreens++;
        String browser = CustomTabsHelper.getPackageToUse(this);
        // Binds only when a browser that supports Custom Tabs exists and no binding is held yet.
        if (browser != null && tabsConnection == null) {
            tabsConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient client) {
                    // warmup and a new session let the browser prepare before a link opens;
                    // customTabsEnabled is set only once the browser is connected.
                    client.warmup(0);
                    tabsSession = client.newSession(null);
                    customTabsEnabled = true;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    tabsSession = null;
                    customTabsEnabled = false;
                }
            };
            if (!CustomTabsClient.bindCustomTabsService(this, browser, tabsConnection)) {
                // A failed bind resets the connection, so the next onStart tries again.
                tabsConnection = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Links in texts open from the screen now in front.
        ExternalLinkMovementMethod.appContext = this;
        currentActivity = this;
        // a hotel whose partner alter mode has ended (state_3) goes back to the start
        new SignalingRunnable(this, 1).run();
        // ChatSessionActivity gets no call listener, so no call is offered on that screen.
        if (!(this instanceof ChatSessionActivity)) {
            // A new listener on each resume; onPause stops the old one, so one listener polls per
            // shown screen.
            callListener = new CallListener();
            callListener.run();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedScreens--;
        if (tabsConnection != null) {
            // Unbinding on every stop, and clearing the session, means the next onStart binds
            // afresh.
            unbindService(tabsConnection);
            tabsConnection = null;
            tabsSession = null;
            customTabsEnabled = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        // 8 dp in pixels: density 2.625 gives 21, and the cast truncates, so 2.75 gives 22.
        gridMargin = MARGIN = defaultPadding = (int) (8 * displayMetrics.density);
        screenMetrics = displayMetrics;
        screenOrientation = getResources().getConfiguration().orientation;
        int width = getResources().getConfiguration().smallestScreenWidthDp;
        // Decided by smallest width in dp: 411 gives 0, 600 or 800 give 1, and 840 and up give 2.
        deviceType = width < 600 ? 0 : width < 840 ? 1 : 2;
        // False when the extra is absent.
        searchItem = getIntent().getBooleanExtra("search_item", false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A screen that supplies a background picture shows it behind its content
        ImageView background = findViewById(R.id.activityBackground);
        // Runs after the subclass's onCreate has set its layout, so the background view can be
        // found here.
        if (this instanceof DrawableSupplier && background != null) {
            background.setImageDrawable(((DrawableSupplier) this).getIcon());
        }
    }

    // The action bar shows the title (null: the one it shows) in the screen's title view
    public void setupActionBar(String title) {
        // Made once and kept, so later calls only change its text; a null title leaves the text as
        // it is.
        if (titleView == null) {
            titleView = new TextView(this);
            titleView.setTextAppearance(androidx.appcompat.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        }
        if (title != null) {
            titleView.setText(title);
            setTitle(title);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // The bar's own title is hidden in favour of titleView.
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(titleView);
        }
    }

    // The title bar takes the destination's own colours, when it has them
    public void updateHeader() {
        String background = PreferencesManager.instance.getOverwriteDestColor();
        String text = PreferencesManager.instance.getOverwriteDestColorText();
        // Both values go through Color.parseColor, e.g. "#1E88E5"; a null value keeps the theme's
        // colour.
        if (background != null && getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(background)));
        }
        if (text != null && titleView != null) {
            titleView.setTextColor(Color.parseColor(text));
        }
    }

    // The bar's way back, and its entry to the hotel's services list when the screen shows one
    public void setupNavigation() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Screens that set showServices to false never get the menu entry.
        if (showServices) {
            initServices();
        }
    }

    public void initServices() {
        servicesEntry = servicesAvailable;
        // Rebuilds the options menu so that onCreateOptionsMenu sees the new servicesEntry.
        invalidateOptionsMenu();
    }

    private View serviceList() {
        // Null until the fragment has its view; showing or hiding then does nothing.
        return servicesFragment == null ? null : servicesFragment.getView();
    }

    public void showServiceList() {
        View list = serviceList();
        if (list != null) {
            list.setVisibility(View.VISIBLE);
            list.startAnimation(AnimationUtils.loadAnimation(this, R.anim.move_in));
        }
    }

    public void hideServiceList() {
        View list = serviceList();
        if (list != null) {
            list.setVisibility(View.GONE);
            list.startAnimation(AnimationUtils.loadAnimation(this, R.anim.move_out));
        }
    }

    // Tells once that the links of the screen's texts open
    public void activateLinks() {
        showToast(getString(R.string.links_active));
    }

    // The hotel's own picture behind its pages, when its content names one and the device has it
    public Drawable getCustomBackground() {
        AppDataContainer data = AppData.getInstance().getContainer();
        // Null when there is no container, no info doc or no picture named.
        String name = data == null || data.hotelInfoDoc == null ? null : data.hotelInfoDoc.backgroundImage;
        return name == null ? null : AppData.getInstance().getImageByName(name, null, this, null, false);
    }

    // The POI's icons, a picture each, sized by the given parameters
    public List<View> createIconViews(PoiItem poi, LinearLayout.LayoutParams params) {
        List<View> views = new ArrayList<>();
        for (String icon : poi.getIcons()) {
            ImageView view = new ImageView(this);
            // Every icon shares the same params object.
            view.setLayoutParams(params);
            showImage(icon, view);
            views.add(view);
        }
        return views;
    }

    // Lets go of what a closed screen holds: its background picture and its open language menu
    public void releaseResources() {
        ImageView background = findViewById(R.id.activityBackground);
        if (background != null) {
            // Dropping the drawable lets go of the picture before the screen goes.
            background.setImageDrawable(null);
        }
        if (languageMenu != null) {
            languageMenu.dismiss();
            languageMenu = null;
        }
    }

    /**
     * Downloads the store's update of the app, if there is one, while the app runs; the listener
     * hears how the download goes. The caller learns of the update before its download starts.
     */
    protected void checkForUpdate(InstallStateUpdatedListener listener, Consumer<AppUpdateInfo> starting) {
        appUpdateManager = AGApplication.getAppUpdateManager();
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            // Only a flexible update starts here; one the store allows only as immediate is
            // ignored.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // The caller hears first; then the listener is kept and registered, so it hears
                // the flow from its start and can be unregistered later.
                starting.accept(info);
                installStateListener = listener;
                appUpdateManager.registerListener(listener);
                appUpdateManager.startUpdateFlow(info, this, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE));
            }
        });
    }

    // An update the store marks urgent (priority 4 or 5) is installed at once (2), else after asking (1)
    protected static int urgency(AppUpdateInfo info) {
        // Priorities run from 0 to 5: 3 gives 1 and 5 gives 2.
        return info.updatePriority() >= 4 ? 2 : 1;
    }

    public void unregisterInstallStateUpdListener() {
        // Does nothing unless checkForUpdate has registered a listener.
        if (installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
            installStateListener = null;
        }
    }

    // Shows a content image: the device's copy when it has one, else the media host's
    public void showImage(String name, ImageView view) {
        Drawable kept = AppData.getInstance().getImageByName(name, view, this, null, false);
        String url = AppData.getInstance().getMediaUrl(name);
        // The device's copy wins; with neither a copy nor a URL, the view keeps what it showed.
        if (kept != null) {
            view.setImageDrawable(kept);
        } else if (url != null) {
            Glide.with(this).load(url).placeholder(R.drawable.spinner_frame_transparent).into(view);
        }
    }

    // Asks for the permissions that are not granted yet; the listener hears the answer
    public void requestPermissionsCompat(String[] permissions, PermissionRequestListener listener) {
        for (String permission : permissions) {
            // One missing permission is enough to ask for the whole list, granted ones included.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionListener = listener;
                requestPermissions(permissions, PERMISSIONS_REQUEST);
                return;
            }
        }
        // When all are granted, the listener hears at once, before this returns, and no dialog is
        // shown.
        listener.onPermissionsGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        PermissionRequestListener listener = permissionListener;
        if (requestCode != PERMISSIONS_REQUEST || listener == null) {
            return;
        }
        // Cleared before the listener runs, so each request is answered once.
        permissionListener = null;
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionsDenied();
                return;
            }
        }
        // An empty result, which Android gives when the request was interrupted, counts as denied.
        if (results.length > 0) {
            listener.onPermissionsGranted();
        } else {
            listener.onPermissionsDenied();
        }
    }

    /**
     * Opens the service's screen: a web address in the browser, else the screen its link names,
     * with the link's parameters.
     */
    public void openService(Node node) {
        Node.Link link = node.getLink();
        if (link == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // A copy, so adding nodeId and activityTitle below leaves the link's own map unchanged.
        if (link.getParams() != null) {
            params.putAll(link.getParams());
        }
        // "HREF" opens the link's href parameter through FileStorage.buildUrl instead of a screen.
        if ("HREF".equals(link.getActivity())) {
            LinkOpener.open(this, FileStorage.buildUrl(String.valueOf(params.get("href"))));
            return;
        }
        // These two replace any link parameters with the same names.
        params.put("nodeId", node.getId());
        params.put("activityTitle", node.getName());
        openActivity(link.getActivity(), params);
    }

    /**
     * Opens the screen named relative to this package (".hotels.HotelInfoPOIActivity") with the
     * parameters as its extras; a screen this build lacks is told as a message.
     */
    public void openActivity(String relClassName, HashMap<String, Object> params) {
        // The class name joins this class's package and the relative name, e.g.
        // com.cyrotia.audioguide.ui.activities + ".hotels.HotelInfoPOIActivity".
        Intent intent = new Intent().setClassName(this, AGActionBarActivity.class.getPackage().getName() + relClassName);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            if (value instanceof Boolean) {
                intent.putExtra(param.getKey(), (boolean) (Boolean) value);
            } else if (value instanceof Number) {
                // Every number becomes an int extra: 2.7 gives 2, and a long beyond int's range
                // wraps.
                intent.putExtra(param.getKey(), ((Number) value).intValue());
            } else if (value != null) {
                // Other non-null values go as their text; null values are left out.
                intent.putExtra(param.getKey(), value.toString());
            }
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.screen_unavailable));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here ends the polling whenever the screen leaves the front.
        if (callListener != null) {
            callListener.stop();
            callListener = null;
        }
    }

    // The sessions of calls to the user that were offered, while they last
    private static final Set<String> offeredCalls = Collections.synchronizedSet(new HashSet<>());
    /**
     * Five seconds pass between the end of one answer and the next question.
     */
    private static final long CALL_POLL_MILLIS = 5000;
    // Listens for other chat users' calls to this one while the screen is shown
    private CallListener callListener;

    /**
     * Asks the call server every few seconds, while the screen is shown, for the sessions of the
     * chat user and another one (ChatSessionActivity's session of the two) that the other has
     * joined, and invites the user to each once while it lasts.
     */
    public final class CallListener implements Runnable {
        public final AGActionBarActivity activity = AGActionBarActivity.this;
        /**
         * The call server's address and secret come from the app's string resources.
         */
        public final ApiClient api = new ApiClient(getString(R.string.call_server_url), getString(R.string.call_server_secret));
        /**
         * Tied to the main thread's looper, so each next poll starts there.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Volatile because it is read in the answer's callback as well as in run.
         */
        private volatile boolean stopped;

        @Override
        public void run() {
            String userId = PreferencesManager.instance.getChatProfileId();
            // Without a chat profile no question is asked and nothing reposts, so polling ends
            // until the next resume.
            if (!stopped && userId != null) {
                api.httpCall("/openvidu/api/sessions", "GET", null, new Callback(userId));
            }
        }

        public void stop() {
            stopped = true;
            // Removes a poll already waiting; an answer still in flight reposts once, and that run
            // sees stopped and ends the chain.
            handler.removeCallbacks(this);
        }

        // The call server's sessions; the next question follows the answer
        public final class Callback implements okhttp3.Callback {
            /**
             * The enclosing listener, reachable by whoever holds this callback, such as the
             * CallDialogTask made below.
             */
            public final CallListener callListener = CallListener.this;
            private final String userId;

            Callback(String userId) {
                this.userId = userId;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Set<String> calls = new HashSet<>();
                for (String sessionId : activeCallSessions(response)) {
                    String caller = callPartner(sessionId, userId);
                    // Sessions that are not this user's pair are skipped and don't count in calls.
                    if (caller == null) {
                        continue;
                    }
                    calls.add(sessionId);
                    // add returns false for a session already offered, so each call is offered
                    // once while it lasts; a stopped listener offers none.
                    if (!stopped && offeredCalls.add(sessionId)) {
                        ChatUser user = ChatDB.getInstance().getChatUserById(caller);
                        // Falls back to the caller's id when the chat database has no such user or
                        // no nickname.
                        String name = user == null || user.getNickName() == null ? caller : user.getNickName();
                        runOnUiThread(new CallDialogTask(this, name, api, userId, caller, sessionId));
                    }
                }
                // Forgets sessions that are no longer active, so a session id that ends and later
                // starts again is offered anew.
                offeredCalls.retainAll(calls);
                handler.postDelayed(CallListener.this, CALL_POLL_MILLIS);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed question is retried after the same pause.
                handler.postDelayed(CallListener.this, CALL_POLL_MILLIS);
            }
        }
    }

    // The sessions of the call server's answer that someone has joined
    public static Set<String> activeCallSessions(Response response) throws IOException {
        Set<String> active = new HashSet<>();
        try {
            // Expects {"content": [{"sessionId": …, "connections": {"numberOfElements": n}}]}; a
            // session counts when n is above 0.
            JSONArray sessions = new JSONObject(response.body().string()).getJSONArray("content");
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject session = sessions.getJSONObject(i);
                if (session.getJSONObject("connections").getInt("numberOfElements") > 0) {
                    active.add(session.getString("sessionId"));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON stops the scan; the sessions found before it are still returned.
            Logger.error("AGActionBarActivity", "Exception", e);
        }
        return active;
    }

    // The other user of a call session of two users (ChatSessionActivity's), if the user is one of them
    public static String callPartner(String sessionId, String userId) {
        // "call_u1_u2" with user "u1" gives "u2", and with "u2" gives "u1"; an id not starting
        // with "call_" leaves an empty pair and gives null.
        String pair = sessionId.startsWith("call_") ? sessionId.substring(5) : "";
        if (pair.startsWith(userId + "_")) {
            return pair.substring(userId.length() + 1);
        }
        // The prefix is tried first, so for "call_a_b_c" the user "a" gets "b_c".
        return pair.endsWith("_" + userId) ? pair.substring(0, pair.length() - userId.length() - 1) : null;
    }

    // The short fade of a touched map or route button
    public static final Animation touchAnimation = new AlphaAnimation(1f, 0.6f);

    static {
        // 150 ms like clickAnimation, but fading less far.
        touchAnimation.setDuration(150);
    }

    // Back to the app's first screen (the map screens' home buttons)
    public void goHome(View view) {
        // CLEAR_TOP closes the screens above an existing first screen and brings it forward;
        // finish closes this one as well.
        startActivity(new Intent(this, AGApplication.mainActivityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
