/*
 * Robolectric tests of the route detail screen, reached from a card in the hotel services grid and
 * directly by route item id. The first test taps a card, builds the detail screen from the intent
 * that card started and checks name, summary, duration and distance. It then checks that start
 * opens the route screen with the numeric route id and finishes the detail screen. The second test
 * checks that a route without a summary shows the placeholder, and that one without times hides
 * the duration and distance views.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.RouteDetailActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailFragmentTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    /**
     * Reads a text view's content as a String.
     */
    private static String text(RouteDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the detail screen for an item id given as a String, as the route list passes it.
     */
    private static RouteDetailActivity open(String itemId) {
        return Robolectric.buildActivity(RouteDetailActivity.class,
                new Intent().putExtra("item_id", itemId)).setup().get();
    }

    @Test
    public void theServicesRouteCardShowsTheRouteAndStartsIt() {
        // Both tests open the services screen first; the second opens it only for that effect,
        // before any detail screen.
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView grid = services.findViewById(R.id.servicesList);
        // The card is reached through its view holder, and its click starts the detail screen read
        // back below.
        grid.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.card_view_outer).performClick();
        Intent detail = shadowOf(services).getNextStartedActivity();
        RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, detail).setup().get();
        assertEquals("Old town walk", text(activity, R.id.route_name));
        assertEquals("From the cathedral past the clock tower to the bakery.", text(activity, R.id.route_detail));
        assertEquals("1 h 30 min", text(activity, R.id.route_detail_duration));
        assertEquals("2.4 km", text(activity, R.id.route_detail_distance));
        activity.findViewById(R.id.btn_start).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        // The route screen gets the id as an int, while the detail screen got it as a String; -1
        // marks a missing extra.
        assertEquals(1, route.getIntExtra("key_route_id", -1));
        // Starting the route also finishes the detail screen, so going back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRouteWithoutSummaryOrTimesShowsThePlaceholderAndNoTimes() {
        HotelInfoServicesActivityTest.openKroneServices();
        // The placeholder is read from the resources of route 0's screen; route 2 has no summary
        // and shows it.
        assertEquals(open("0").getString(R.string.route_has_no_summary), text(open("2"), R.id.route_detail));
        // Route 0 is the free walk, which has no duration or distance, so both views are gone.
        RouteDetailActivity freeWalk = open("0");
        assertEquals("Free walk", text(freeWalk, R.id.route_name));
        assertEquals(View.GONE, freeWalk.findViewById(R.id.route_detail_duration).getVisibility());
        assertEquals(View.GONE, freeWalk.findViewById(R.id.route_detail_distance).getVisibility());
    }
}
