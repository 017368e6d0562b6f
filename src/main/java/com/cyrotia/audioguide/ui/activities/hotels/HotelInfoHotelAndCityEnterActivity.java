/*
 * Takes the city id from the intent, or else from the stored preference, and fetches that city's
 * hotels on a worker thread. The hotels feed both a list and a name search. A confirmed choice is
 * written into PreferencesManager by keepHotel. startHotelDownload then runs the hotel download,
 * and for a full load the city download after it, on one worker thread, while Timer followers poll
 * AppData's percent maps to paint the progress bar. onDownloadEnded stops those timers and, on
 * success, opens the services. The downloading flag, shared by the worker, the dialogs and the UI,
 * lets a cancelled run be ignored when it ends.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.prefs.PreferencesManager;
import dialogs.DialogFactory;

/**
 * Hotel and city entry: the user finds or picks a hotel of the city chosen on the start page; the
 * hotel's content is downloaded (all of it for offline use, or its texts only) with its progress,
 * and then the hotel's services open.
 */
public class HotelInfoHotelAndCityEnterActivity extends AGActionBarActivity {
    /**
     * keepHotel appends the hotel id and a slash to this to form the content URL it stores.
     */
    static final String CONTENT_URL = "https://content.example/static/mtg/output//";
    /**
     * loadHotels appends the city id to get that city's hotel list.
     */
    static final String HOTELS_URL = "https://myguide.example/rest/datapub/mobhotels/";
    /**
     * onActivityResult opens the services for any result that carries this request code.
     */
    static final int TTS_INSTALL_REQUEST = 103;
    // An entry dialog of this screen is open
    public static volatile boolean showPopup;
    public ImageView statusImage;
    // The city's download: 0 none, 1 running, 2 done
    public final AtomicInteger cityDownloadState = new AtomicInteger();
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    // The city's hotels as the server lists them
    public List<Map<String, Object>> hotels = new ArrayList<>();
    /**
     * startHotelDownload sets it true; onDownloadEnded and resetHotelState clear it. While it is
     * false, the worker skips the city part and onDownloadEnded drops the result.
     */
    public volatile boolean downloading;
    // How a downloaded update is installed: 1 after the user's word, 2 at once
    public int updateAction;
    private String cityId;
    // The timers that show this screen's downloads, stopped with the screen
    private final List<Timer> followers = new CopyOnWriteArrayList<>();
    private ImageView hotelImage;
    /**
     * The scale listener keeps it between 1 and 4, so the picture never shrinks below its laid-out
     * size.
     */
    private float imageScale = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_hotel_and_city_enter);
        cityId = getIntent().getStringExtra("cityId");
        if (cityId == null) {
            // Without a cityId extra, the stored hotel city is used, so reopening the screen keeps
            // the last city.
            cityId = PreferencesManager.instance.getHotelCityId();
        }
        ((TextView) findViewById(R.id.cityName)).setText(getIntent().getStringExtra("cityName"));
        statusImage = findViewById(R.id.statusImage);
        hotelImage = findViewById(R.id.hotelImage);
        EditText name = findViewById(R.id.hotelNameEdit);
        name.setText("NAME");
        name.setOnFocusChangeListener(new ClearDefaultNameOnFocusListener(name));
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // A swipe to the right goes back to the cities
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // A fling counts only when it moves right faster than twice its vertical speed.
                // For example, vx 1200 with vy 500 passes, but vx 800 with vy 500 does not. Flings
                // that don't count return false, so other handling can still see them.
                if (velocityX > 2 * Math.abs(velocityY)) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Two fingers zoom the hotel's picture, up to four times
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new factor multiplies the running scale, and the product is clamped to the
                // range 1 to 4. For example, 3.5 times 1.2 gives 4.2, which is kept at 4.
                imageScale = Math.max(1f, Math.min(imageScale * detector.getScaleFactor(), 4f));
                hotelImage.setScaleX(imageScale);
                hotelImage.setScaleY(imageScale);
                return true;
            }
        });
        findViewById(R.id.enterRoot).setOnTouchListener(new EnterActivityTouchListener(this));
        hotelImage.setOnTouchListener(new EnterActivityScaleTouchListener(this));
        // When the update check answers, the callback stores urgency(info) in updateAction.
        checkForUpdate(new InstallStateListener(this), info -> updateAction = urgency(info));
        // The hotel list loads even when a hotel is already stored, so it is ready if the user
        // changes hotel.
        loadHotels();
        // With no stored hotel, the entry panel shows and no download starts, even if the intent
        // asks for auto start.
        if (PreferencesManager.instance.getHotelId() == null) {
            showEntry();
            return;
        }
        showHotel();
        // Auto start uses the stored hotel. startGetFullCouchJson picks a full or texts-only
        // download and defaults to texts only.
        if (getIntent().getBooleanExtra("hotelContentAutoStart", false)) {
            startHotelDownload(getIntent().getBooleanExtra("startGetFullCouchJson", false));
        }
    }

    // The entry of a hotel of the city, with the city's hotels listed anew
    public void startHotelFlow() {
        showEntry();
        loadHotels();
    }

    private void loadHotels() {
        String city = cityId;
        new Thread(() -> {
            // This request blocks, so it runs off the UI thread. Its answer is posted back because
            // onHotelsLoaded touches views.
            ResponseData answer = HttpRequestHelper.sendGetRequestInOwnThread(HOTELS_URL + city);
            runOnUiThread(() -> onHotelsLoaded(answer));
        }).start();
    }

    @SuppressWarnings("unchecked")
    void onHotelsLoaded(ResponseData answer) {
        // Any code other than 200 keeps the previous hotels and adapter and only shows a toast.
        if (answer.getCode() != 200) {
            showToast(getString(R.string.network_unavailable));
            return;
        }
        // The body's hotels entry must be a list of maps. Each map carries name, plus the id,
        // language, image and password that keepHotel and storeHotel read.
        hotels = (List<Map<String, Object>>) answer.getBody().get("hotels");
        List<String> names = new ArrayList<>();
        for (Map<String, Object> hotel : hotels) {
            names.add((String) hotel.get("name"));
        }
        ListView list = findViewById(R.id.hotelsList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The click passes the name, not the position, so when names repeat, selectHotel takes the
        // first hotel with that name.
        list.setOnItemClickListener((parent, view, position, id) -> selectHotel(names.get(position), view));
    }

    // Looks for the typed name among the city's hotels and asks whether it is the one meant
    public void onFindHotel(View view) {
        // The text is trimmed and lower-cased with Locale.ROOT, so matching ignores case and
        // surrounding spaces.
        String typed = ((EditText) findViewById(R.id.hotelNameEdit)).getText().toString().trim().toLowerCase(Locale.ROOT);
        for (Map<String, Object> hotel : hotels) {
            String name = (String) hotel.get("name");
            // Empty text never matches. The first hotel whose name contains the text wins; for
            // example, "park" stops at "City Park Hotel" even if a later hotel also matches.
            if (!typed.isEmpty() && name.toLowerCase(Locale.ROOT).contains(typed)) {
                show(DialogFactory.DialogBuilder.INSTANCE.createDialog(this, null,
                        getString(R.string.is_this_your_hotel, name), getString(R.string.yes), getString(R.string.no),
                        new HotelNameEnterListener(this, name, view), null, R.layout.alert_dialog));
                return;
            }
        }
        showToast(getString(R.string.hotel_not_found));
    }

    // Asks how to load the hotel: all of it for offline use, or its texts only
    public void selectHotel(String name, View view) {
        // A name that is not in hotels opens no dialog.
        for (Map<String, Object> hotel : hotels) {
            if (name.equals(hotel.get("name"))) {
                // The offline and online buttons each get their own listener, both built with the
                // matched hotel's map and this city's id.
                show(DialogFactory.DialogBuilder.INSTANCE.createDialog(this, name,
                        getString(R.string.load_hotel_question), getString(R.string.load_offline),
                        getString(R.string.load_online), new HotelCityEnterConfirmListener(this, view, cityId, hotel),
                        new HotelCityEnterAltConfirmListener(this, view, cityId, hotel), R.layout.alert_dialog));
                return;
            }
        }
    }

    public void confirmEntry(View view, String city, Map params) {
        // confirmEntry asks for the full download; confirmAlternativeEntry below does the same
        // with full set to false.
        storeHotel(city, params);
        startHotelDownload(true);
    }

    public void confirmAlternativeEntry(View view, String city, Map params) {
        storeHotel(city, params);
        startHotelDownload(false);
    }

    /**
     * The hotel is stored before showHotel runs, because showHotel reads the name and image back
     * from preferences.
     */
    private void storeHotel(String city, Map params) {
        keepHotel(params, city, (String) params.get("password"));
        showHotel();
    }

    // Makes the hotel (as the server lists it) the app's, opened with the password; its content is loaded anew
    static void keepHotel(Map hotel, String city, String password) {
        String hotelId = (String) hotel.get("id");
        PreferencesManager.instance.setHotelId(hotelId);
        PreferencesManager.instance.setHotelCityId(city);
        PreferencesManager.instance.setHotelName((String) hotel.get("name"));
        PreferencesManager.instance.setHotelLanguage((String) hotel.get("language"));
        PreferencesManager.instance.setHotelPassword(password);
        PreferencesManager.instance.setHotelImage((String) hotel.get("image"));
        // For example, hotel id h42 stores CONTENT_URL followed by "h42/".
        PreferencesManager.instance.setContentUrl(CONTENT_URL + hotelId + "/");
        // Nulling the shared container drops any content loaded for the previous hotel.
        AppData.getInstance().setContainer(null);
    }

    /**
     * Downloads the hotel's content (when full, its images and its city's content too) while the
     * progress shows, then opens the services.
     */
    public void startHotelDownload(boolean full) {
        // Both ids are read from preferences, so keepHotel must have run first; onCreate's auto
        // start relies on the stored values.
        String hotelId = PreferencesManager.instance.getHotelId();
        String city = PreferencesManager.instance.getHotelCityId();
        downloading = true;
        findViewById(R.id.downloadLayout).setVisibility(View.VISIBLE);
        // Clears the cancel mark that a failed earlier run left in statusImage.
        statusImage.setImageDrawable(null);
        // Progress follows the hotel id's entry in AppData's hotel percent map.
        follow(AppData.getInstance().getHotelDownloadTimers(), AppData.getInstance().getHotelsPercents(), hotelId);
        new Thread(() -> {
            boolean loaded = JsonRequestHelper.downloadHotel(hotelId, full);
            // The city part runs only for a full load that succeeded and was not cancelled in the
            // meantime.
            if (loaded && full && downloading) {
                cityDownloadState.set(1);
                // The same progress bar now follows the city's percent, keyed by city id. The
                // hotel's timer keeps running until onDownloadEnded.
                follow(AppData.getInstance().getCityDownloadTimers(), AppData.getInstance().getCitiesTotalPercents(), city);
                loaded = JsonRequestHelper.downloadCityBasesAndFiles(city, PreferencesManager.instance.getHotelLanguage());
                // If clearCityDownload reset the state to 0 during the download, compareAndSet
                // fails and the state stays 0.
                cityDownloadState.compareAndSet(1, loaded ? 2 : 0);
            }
            if (loaded) {
                // The shared container is filled only after every part has loaded.
                JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, true);
            }
            // The result is copied into an effectively final local so the lambda can capture it,
            // because loaded may be reassigned above.
            boolean done = loaded;
            runOnUiThread(() -> onDownloadEnded(hotelId, city, done));
        }).start();
    }

    // Shows a download's percent while it runs
    private void follow(Map<String, Timer> timers, Map<String, Integer> percents, String id) {
        // A daemon timer, so it never keeps the process alive.
        Timer timer = new Timer(true);
        followers.add(timer);
        // The shared map holds one timer per id. Following the same id again, as in a restarted
        // download, cancels the older timer.
        Timer old = timers.put(id, timer);
        if (old != null) {
            old.cancel();
        }
        // Every 200 ms from now, the current percent is posted to the UI. A missing or negative
        // percent leaves the bar as it is.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Integer percent = percents.get(id);
                if (percent != null && percent >= 0) {
                    runOnUiThread(() -> {
                        ((ProgressBar) findViewById(R.id.downloadProgress)).setProgress(percent);
                        ((TextView) findViewById(R.id.downloadPercent)).setText(percent + " %");
                    });
                }
            }
        }, 0, 200);
    }

    private static void stopFollowing(Map<String, Timer> timers, String id) {
        // A null id skips the lookup. Removing the entry means a later follow of that id starts
        // fresh.
        Timer timer = id == null ? null : timers.remove(id);
        if (timer != null) {
            timer.cancel();
        }
    }

    void onDownloadEnded(String hotelId, String city, boolean loaded) {
        // The timers stop first, even for a cancelled run, so no follower outlives its download.
        stopFollowing(AppData.getInstance().getHotelDownloadTimers(), hotelId);
        stopFollowing(AppData.getInstance().getCityDownloadTimers(), city);
        // A cancelled or reset run ends here without touching any views.
        if (!downloading) {
            return;
        }
        downloading = false;
        findViewById(R.id.downloadLayout).setVisibility(View.GONE);
        if (!loaded) {
            statusImage.setImageResource(R.drawable.cancel);
            showToast(getString(R.string.download_failed));
            return;
        }
        AppData.getInstance().startTimerForHotel();
        offerTtsOrOpen();
    }

    // The POIs are read aloud: once, a device without a speech engine is offered Google's
    private void offerTtsOrOpen() {
        // A speech engine counts as present when any service answers the TTS engine intent.
        boolean hasEngine = !getPackageManager()
                .queryIntentServices(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0).isEmpty();
        // The stored flag makes the offer a one-time event. It is written before the dialog shows,
        // so dismissing the dialog also counts as offered.
        if (hasEngine || "true".equals(PreferencesManager.instance.getPreferenceString("tts_offered"))) {
            openServices();
            return;
        }
        PreferencesManager.instance.setValue("tts_offered", "true");
        show(DialogFactory.DialogBuilder.INSTANCE.createDialog(this, null, getString(R.string.install_tts),
                getString(R.string.install), getString(R.string.later), new PlayStoreTtsInstallListener(this),
                (dialog, which) -> openServices(), R.layout.alert_dialog));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the result code, the services open once the install request returns.
        if (requestCode == TTS_INSTALL_REQUEST) {
            openServices();
        }
    }

    private void openServices() {
        startActivity(new Intent(this, HotelInfoServicesActivity.class));
    }

    public void onOpenHotel(View view) {
        openServices();
    }

    // Asks whether to stop the download
    public void onCancelDownload(View view) {
        // The listener gets the hotel city as stored when the dialog opens.
        show(DialogFactory.DialogBuilder.INSTANCE.createDialog(this, null, getString(R.string.cancel_download),
                getString(R.string.yes), getString(R.string.no),
                new DialogActionListener(this, PreferencesManager.instance.getHotelCityId(), 0), null, R.layout.alert_dialog));
    }

    // Asks whether to forget the hotel and enter another
    public void onChangeHotel(View view) {
        show(DialogFactory.DialogBuilder.INSTANCE.createDialog(this, null,
                getString(R.string.change_hotel_question, PreferencesManager.instance.getHotelName()),
                getString(R.string.yes), getString(R.string.no), new DialogChoiceListener(this, 0), null,
                R.layout.alert_dialog));
    }

    // Ends the city's download; a city that was loading is dropped, so that no half copy stays
    public void clearCityDownload(String cityId, AtomicInteger state) {
        // getAndSet reads and clears the state in one step. Only a city still loading (state 1)
        // has its content file deleted; a finished city (2) is kept, and 0 does nothing.
        if (state.getAndSet(0) == 1 && cityId != null) {
            JsonRequestHelper.contentFile(cityId).delete();
        }
    }

    // Forgets the hotel (the city stays chosen); the screen goes back to the entry of a hotel
    public void resetHotelState() {
        downloading = false;
        // The city and language are not among these keys, so they stay.
        for (String key : new String[]{"hotelId", "hotel_name", "hotel_password", "hotel_image", "content_url"}) {
            PreferencesManager.instance.removePreference(key);
        }
        // Drops the loaded content, just as keepHotel does.
        AppData.getInstance().setContainer(null);
        showEntry();
    }

    private void showEntry() {
        findViewById(R.id.hotelPanel).setVisibility(View.GONE);
        findViewById(R.id.entryPanel).setVisibility(View.VISIBLE);
    }

    private void showHotel() {
        findViewById(R.id.entryPanel).setVisibility(View.GONE);
        findViewById(R.id.hotelPanel).setVisibility(View.VISIBLE);
        // The download layout hides every time the hotel shows; startHotelDownload makes it
        // visible again.
        findViewById(R.id.downloadLayout).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.hotelName)).setText(PreferencesManager.instance.getHotelName());
        Glide.with(this).load(JsonRequestHelper.MEDIA_URL + PreferencesManager.instance.getHotelImage()).into(hotelImage);
    }

    // The update is there: the app restarts into it when the user says so
    public void dialogForCompleteUpdateAndUnregister() {
        // The listener is unregistered before the dialog appears, so no further install-state
        // callbacks reach this screen.
        unregisterInstallStateUpdListener();
        Dialog dialog = DialogFactory.DialogBuilder.INSTANCE.createMessageDialog(this, null,
                getString(R.string.update_just_download), getString(R.string.restart),
                new RestartAfterUpdateAction(this), R.layout.alert_dialog);
        // A tap outside does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        unregisterInstallStateUpdListener();
        // Cancels every timer this screen started, including ones already replaced or stopped;
        // cancelling a Timer twice is harmless.
        for (Timer timer : followers) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void show(Dialog dialog) {
        showPopup = true;
        // Setting the listener here replaces any earlier dismiss listener on the dialog.
        dialog.setOnDismissListener((DialogInterface d) -> showPopup = false);
        dialog.show();
    }
}
