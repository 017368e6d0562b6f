/*
 * Robolectric tests of the route list opened by the route screen's routes button. The first test
 * checks that the main list holds the free walk plus the destination's two routes, that a
 * summary's markup shows as text, and that a row opens the route detail with its id. It also
 * checks that close hides the list and that starting the route from that detail finishes this
 * route screen. The second test follows the user's own routes: the add entry begins one that a map
 * tap stores, the list shows it and opens it read-only, and its delete button, once confirmed,
 * removes it from storage and from the list.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivityTest;
import com.cyrotia.audioguide.ui.activities.RouteDetailActivity;
import com.cyrotia.audioguide.AppTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RouteListFragmentTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    private static View row(RecyclerView list, int position) {
        // Rows exist only after layout, so the list is measured and laid out on a 1080 by 2000
        // pixel area before a view holder is looked up; without this
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theListShowsTheFreeWalkAndTheRoutesAndOpensARoutesDetail() {
        RouteActivity activity = RouteActivityTest.openOldTownWalk();
        activity.findViewById(R.id.routesButton).performClick();
        RecyclerView routes = activity.routeListFragment.mainRecycler;
        // Three rows: the free walk plus the destination's two routes.
        assertEquals(3, routes.getAdapter().getItemCount());
        assertEquals("Free walk", ((TextView) row(routes, 0).findViewById(R.id.routeName)).getText().toString());
        // a summary's markup is formatted, not shown
        assertEquals("From the cathedral past the clock tower to the bakery.",
                ((TextView) row(routes, 1).findViewById(R.id.routeSummary)).getText().toString());
        // the free walk is the list's, not the destination's
        assertEquals(2, AppData.getInstance().getDestination().getRoutes().size());
        row(routes, 2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("item_id"));
        activity.routeListFragment.getView().findViewById(R.id.closeButton).performClick();
        // The close button hides the whole list panel of the activity.
        assertEquals(View.GONE, activity.routeList.getVisibility());
        // the route started from there takes this route screen's place
        Robolectric.buildActivity(RouteDetailActivity.class, detail).setup().get().findViewById(R.id.btn_start).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewRouteIsAddedOpenedAgainAndDeleted() {
        RouteActivity activity = RouteActivityTest.openOldTownWalk();
        activity.findViewById(R.id.routesButton).performClick();
        RecyclerView mine = activity.routeListFragment.userRoutesRecycler;
        // The user-routes section shows before the user has any route, because it holds the add
        // entry.
        assertEquals(View.VISIBLE, activity.routeListFragment.getView().findViewById(R.id.userRoutesLayout).getVisibility());
        // the add entry starts a route, which a tap on the map makes one of the user's
        row(mine, mine.getAdapter().getItemCount() - 1).performClick();
        assertEquals(View.GONE, activity.routeList.getVisibility());
        // Adding hides the list and puts the route panel into edit mode.
        assertTrue(activity.userRoutePanel.editMode);
        RouteActivityTest.tapMap(activity, 20, 20);
        // The map tap stored the edited route under its id, with a numbered default name.
        String id = AppData.getInstance().getEditedUserRoute().getId();
        assertEquals("My route 1", FavoritesHelper.getFavoriteRoute(id).getName());
        // The edited route is closed before the list is opened again.
        activity.closeUserRoute();

        // the stored route shows read-only from the list
        activity.findViewById(R.id.routesButton).performClick();
        // Two rows now: the stored route and the add entry.
        assertEquals(2, mine.getAdapter().getItemCount());
        row(mine, 0).performClick();
        assertEquals("My route 1", activity.userRoutePanel.nameView.getText().toString());
        // A stored route opens read-only.
        assertFalse(activity.userRoutePanel.editMode);
        assertEquals(View.VISIBLE, activity.userRoutePanel.getVisibility());

        // its bin asks, and yes deletes it
        activity.findViewById(R.id.routesButton).performClick();
        row(mine, 0).findViewById(R.id.userRouteDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Confirming deletes the route from storage, and the list keeps only the add entry.
        assertEquals(null, FavoritesHelper.getFavoriteRoute(id));
        assertEquals(1, activity.routeListFragment.userRoutesAdapter.getItemCount());
    }
}
