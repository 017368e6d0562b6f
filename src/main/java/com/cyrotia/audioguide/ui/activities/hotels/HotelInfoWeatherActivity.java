package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.prefs.PreferencesManager;
import hotelinfo.WeatherAdapter;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import network.NetworkUtils;

/**
 * The forecast of the place that the weather card of the services grid names (extra weather): one
 * card a day, the first two with hourly values, and a link to the full forecast.
 */
public class HotelInfoWeatherActivity extends AGActionBarActivity {
    static final String WEATHER_SERVICE = "https://api.example/rest/weather/";
    public RecyclerView weatherList;

    // One day of the forecast; a day with a url is a link card
    public static final class DayForecast {
        // 1 closed (A), 50 + position opened (B), 100 + position with the hours (C)
        public int viewType = 1;
        public String url, condition, weekDayName, dayNumber, icon, maxTemp, minTemp, wind, precipitation,
                description, sunHours, humidity, pressure;
        public float windDirection;
        public List<HourForecast> hours;
    }

    // hour, symbol, temperature, wind direction, wind, rain symbol, rain
    public static final class HourForecast {
        public List<String> values;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_weather);
        weatherList = findViewById(R.id.weatherList);
        weatherList.setLayoutManager(new LinearLayoutManager(this));
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(getString(R.string.network_unavailable));
            return;
        }
        // The weather node's parameter names the place; "true" is the hotel's city
        String place = getIntent().getStringExtra("weather");
        if (place == null || "true".equals(place)) {
            place = PreferencesManager.instance.getHotelCityId();
        }
        String url = WEATHER_SERVICE + place + "?language=" + PreferencesManager.instance.getCurrentLanguage();
        Observable.fromCallable(() -> HttpRequestHelper.sendHttpGetRequest(url, new TypeToken<List<DayForecast>>() {
                }.getType()))
                .subscribeOn(Schedulers.io())
                .subscribe(answer -> runOnUiThread(() -> onForecastLoaded(answer)));
    }

    @SuppressWarnings("unchecked")
    private void onForecastLoaded(ResponseHolder answer) {
        if (answer.getResponseCode() != null) {
            // -1: no answer came; else the server's error
            showToast(getString(answer.getResponseCode() == -1 ? R.string.network_unavailable : R.string.something_went_wrong));
            return;
        }
        weatherList.setAdapter(new WeatherAdapter(this, (List<DayForecast>) answer.getResponse(), 0));
    }
}
