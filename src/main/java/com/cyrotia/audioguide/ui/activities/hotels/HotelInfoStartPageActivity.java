package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.AnimatedIntroActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callbacks.ActionRunnable;
import app.prefs.PreferencesManager;
import app.webrtc.UiActionRunnable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The start page: the destination's cities, loaded from the server.
 */
public class HotelInfoStartPageActivity extends AGActionBarActivity {
    static final String GUIDE_HOTELS = "https://guide.example/hotels";
    // The destination's cities by id, in the server's order
    public Map<String, CitiesContainer.City> destinationInfos;
    public boolean spinnerShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_start_page);
        loadCities();
        // a hotel link (hid, cid) opens its partner; the first run starts with the intro
        Uri link = getIntent().getData();
        if (link != null && AppData.getInstance().isSplashForMainPage()) {
            AppData.getInstance().setSplashForMainPage(false);
            startActivity(new Intent(this, HotelInfoStartPageLoadPartnerActivity.class)
                    .putExtra("destinationIdFromWebLink", link.getQueryParameter("cid"))
                    .putExtra("partnerIdFromWebLink", link.getQueryParameter("hid")));
        } else if (PreferencesManager.instance.isFirstRun()) {
            startActivity(new Intent(this, AnimatedIntroActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_scan, Menu.NONE, R.string.scan_qr);
        menu.add(Menu.NONE, R.id.menu_find_hotel, Menu.NONE, R.string.find_hotel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_scan) {
            startActivity(new Intent(this, HotelInfoQRScanActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_find_hotel) {
            // the guide's hotel pages, where the hotel picked is taken up
            HashMap<String, Object> page = new HashMap<>();
            page.put("key_url", GUIDE_HOTELS);
            openActivity(".WebActivity2", page);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadCities() {
        findViewById(R.id.spinnerRL).setVisibility(View.VISIBLE);
        spinnerShown = true;
        String destinationCode = PreferencesManager.instance.getDestinationId();
        if (destinationCode == null) {
            destinationCode = getString(R.string.destination_id);
        }
        StringBuilder requestBody = new StringBuilder();
        try {
            requestBody.append(new JSONObject().put("language", PreferencesManager.instance.getCurrentLanguage()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Observable.fromCallable(new CitiesFetchCallable(destinationCode, requestBody))
                .subscribeOn(Schedulers.io())
                .subscribe(new CitiesCacheSubscriber(this));
    }

    public void onCitiesLoaded(CitiesContainer cities) {
        AppData.getInstance().setDestination(cities);
        for (CitiesContainer.City city : cities.cities) {
            destinationInfos.put(city.id, city);
        }
        runOnUiThread(new ActionRunnable(this, cities.name, 3));
    }

    public void onCitiesLoadFailed() {
        runOnUiThread(() -> showToast(getString(R.string.cities_load_failed)));
        runOnUiThread(new UiActionRunnable(this, 7));
    }

    // Shows the destination's name and its cities (app.callbacks.ActionRunnable's default kind, the
    // spinner hidden)
    public void onContentLoaded(String destinationName) {
        spinnerShown = false;
        ((TextView) findViewById(R.id.destinationName)).setText(destinationName);
        List<String> names = new ArrayList<>();
        for (CitiesContainer.City city : destinationInfos.values()) {
            names.add(city.name);
        }
        ListView list = findViewById(R.id.citiesList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        List<CitiesContainer.City> cities = new ArrayList<>(destinationInfos.values());
        list.setOnItemClickListener((parent, view, position, id) -> openCity(cities.get(position)));
    }

    // The tapped city's hotel entry
    private void openCity(CitiesContainer.City city) {
        startActivity(new Intent(this, HotelInfoHotelAndCityEnterActivity.class)
                .putExtra("cityId", city.id).putExtra("cityName", city.name));
    }
}
