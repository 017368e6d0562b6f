/*
 * Tests the weather screen opened from card 7 of the Krone services grid. It covers the forecast
 * list filled from the test server, day rows that open in two steps, and the last row, which opens
 * the forecast page in a browser. It also covers the error toasts for an unknown place and for a
 * missing network. The tests share weatherCard and row, and each test closes its
 * ActivityController with try-with-resources so the activity is torn down before the next test.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoWeatherActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The weather card of the hotel's services
    static Intent weatherCard() {
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView grid = services.findViewById(R.id.servicesList);
        grid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.card_view_outer).performClick();
        Intent weather = shadowOf(services).getNextStartedActivity();
        // Checking the target class here makes a reordered grid fail at once instead of deep
        // inside the activity.
        assertEquals(HotelInfoWeatherActivity.class.getName(), weather.getComponent().getClassName());
        return weather;
    }

    static View row(RecyclerView list, int position) {
        // A layout 100000 px tall binds every row, even position 20. row() is called again after
        // each click so the holder it returns reflects the day's new viewType.
        list.measure(1080, 100000);
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void daysOpenToTheirDetailsAndTheLinkCardOpensTheForecastPage() {
        try (ActivityController<HotelInfoWeatherActivity> controller = Robolectric.buildActivity(HotelInfoWeatherActivity.class, weatherCard()).setup()) {
            HotelInfoWeatherActivity activity = controller.get();
            RecyclerView list = activity.weatherList;
            // The adapter only appears once the forecast has loaded, and the error tests below
            // expect it to stay null, so its presence marks a successful load.
            AppTest.waitUntil(() -> list.getAdapter() != null);
            List<HotelInfoWeatherActivity.DayForecast> days = ((hotelinfo.WeatherAdapter) list.getAdapter()).items;
            assertEquals(8, days.size());
            // The eighth entry is the link card: it carries the forecast page url and is opened,
            // not expanded, further down.
            assertEquals("https://www.meteoswiss.admin.ch/local-forecasts/solothurn/4500.html", days.get(7).url);

            assertTrue(row(list, 0).performClick());
            // A day's viewType steps from collapsed to 50 on a row click, then to 100 when
            // details_ll_2 is clicked, and back to 50 on the next row click.
            assertEquals(50, days.get(0).viewType);
            assertTrue(row(list, 0).findViewById(R.id.details_ll_2).performClick());
            assertEquals(100, days.get(0).viewType);
            View today = row(list, 0);
            int night = 0;
            // The eight hour slots are looked up by generated names: hour_h for the slot, hour_h_0
            // for the hour and hour_h_2 for the temperature, since these ids are numbered and not
            // held in fields.
            for (int h = 0; h < 8; h++) {
                assertEquals(View.VISIBLE, today.findViewById(activity.getResources().getIdentifier("hour_" + h, "id", activity.getPackageName())).getVisibility());
                int hour = Integer.parseInt(((TextView) today.findViewById(activity.getResources().getIdentifier("hour_" + h + "_0", "id", activity.getPackageName()))).getText().toString());
                TextView temperature = today.findViewById(activity.getResources().getIdentifier("hour_" + h + "_2", "id", activity.getPackageName()));
                // Hours 0 to 3 must show their temperature in white. The night count must end
                // above zero, so today's hours have to include at least one of these hours.
                if (hour < 4) {
                    assertEquals(0xffffffff, temperature.getCurrentTextColor());
                    night++;
                }
            }
            assertTrue(night > 0);
            // Only these three conditions are checked against colorPrimary2; any other condition
            // leaves the description colour unchecked.
            if (days.get(0).condition.matches("sunny|partly_cloudy|snow")) {
                assertEquals(activity.getColor(R.color.colorPrimary2), ((TextView) today.findViewById(R.id.commonDesc)).getCurrentTextColor());
            }
            assertTrue(row(list, 0).performClick());
            assertEquals(50, days.get(0).viewType);

            assertTrue(row(list, 7).performClick());
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(days.get(7).url, page.getDataString());
        }
    }

    @Test
    public void todayOpensWithoutTomorrowsHoursAndTheTwentyFirstDayOpens() {
        try (ActivityController<HotelInfoWeatherActivity> controller = Robolectric.buildActivity(HotelInfoWeatherActivity.class, weatherCard()).setup()) {
            RecyclerView list = controller.get().weatherList;
            AppTest.waitUntil(() -> list.getAdapter() != null);
            List<HotelInfoWeatherActivity.DayForecast> days = ((hotelinfo.WeatherAdapter) list.getAdapter()).items;
            // Dropping tomorrow's hours checks that opening today needs only today's own hours.
            // Padding the list to 21 rows with default DayForecast objects checks that a far row
            // with empty fields still binds and opens.
            days.get(1).hours = null;
            while (days.size() < 21) {
                days.add(new HotelInfoWeatherActivity.DayForecast());
            }
            // notifyDataSetChanged makes the next layout in row() rebind from the changed list.
            list.getAdapter().notifyDataSetChanged();
            assertTrue(row(list, 0).performClick());
            assertTrue(row(list, 0).findViewById(R.id.details_ll_2).performClick());
            assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.hour_0).getVisibility());
            assertTrue(row(list, 20).performClick());
            assertNotNull(row(list, 20).findViewById(R.id.ll_b));
        }
    }

    @Test
    public void aPlaceTheServiceDoesNotKnowIsAnErrorNotTheNetwork() {
        try (ActivityController<HotelInfoWeatherActivity> controller = Robolectric.buildActivity(HotelInfoWeatherActivity.class,
                weatherCard().putExtra("weather", "atlantis")).setup()) {
            AppTest.waitUntil(() -> controller.get().getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(controller.get().weatherList.getAdapter());
        }
    }

    @Test
    public void offlineTheScreenSaysSoAndLoadsNothing() {
        Intent weather = weatherCard();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after weatherCard has opened the grid and before the weather
        // activity starts, so only the weather screen sees itself offline. Its toast is checked
        // right after setup, without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try (ActivityController<HotelInfoWeatherActivity> controller = Robolectric.buildActivity(HotelInfoWeatherActivity.class, weather).setup()) {
            assertEquals(controller.get().getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
            assertNull(controller.get().weatherList.getAdapter());
        }
    }
}
