/*
 * Drives FastMapActivity, the map screen, under Robolectric against content loaded from the test
 * server. Most tests open the map the way the cathedral's POI page does, then wait until POI
 * markers exist and routing has loaded. They act through synthetic touches: tap turns a latitude
 * and longitude into view pixels from the current map position, and message reads the map's status
 * line. AppData is a shared singleton holding tags, the search word, the base point, the computed
 * route, the edited user route and the departure time. For that reason openFromCathedral clears
 * the filters first, and the tests check AppData as well as views.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivityTest;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivityTest;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FastMapActivityTest {
    /**
     * Two POI places of the loaded content: the map opens on the cathedral, and the clock tower is
     * the second tap target in the route tests.
     */
    static final LatLng CATHEDRAL = new LatLng(47.208, 7.539);
    static final LatLng CLOCK_TOWER = new LatLng(47.2076, 7.5369);

    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The map as the cathedral's page opens it (show on map)
    static FastMapActivity openFromCathedral() {
        // Selected tags and the search word live in the AppData singleton and would otherwise
        // carry over from an earlier test and hide markers.
        AppData.getInstance().getSelectedTags().clear();
        AppData.getInstance().setMapSearchWordFilter("");
        HotelInfoPOIActivity page = HotelInfoPOIActivityTest.openCathedral().get();
        // The click only starts the map's intent; the map is built from that recorded intent, so
        // it gets the same extras as in the app.
        page.findViewById(R.id.buttonShowOnMapCV).performClick();
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Markers and routing data load in the background, and both must be ready before taps
        // select POIs or routes are asked for.
        AppTest.waitUntil(() -> map.poiMarkers.size() > 0 && map.routing.isLoaded());
        return map;
    }

    // A tap on the map at the place
    static void tap(FastMapActivity map, LatLng place) {
        // Takes the place's Mercator offset from the map centre, scales it by the map scale times
        // Tile.SIZE into pixels and adds half the view size, because the centre is drawn at the
        // view's middle. For instance, with a scale times Tile.SIZE of 1,000,000, a place 0.00001
        // Mercator units east of centre lands at width/2 + 10.
        MapPosition position = map.mapView.getMapPosition();
        double size = position.getScale() * Tile.SIZE;
        float x = (float) ((MercatorProjection.longitudeToX(place.getLng()) - position.getX()) * size + map.mapView.getWidth() / 2f);
        float y = (float) ((MercatorProjection.latitudeToY(place.getLat()) - position.getY()) * size + map.mapView.getHeight() / 2f);
        long now = SystemClock.uptimeMillis();
        // Down then up at the same point and time reads as a tap, not a drag.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String message(FastMapActivity map) {
        return ((TextView) map.findViewById(R.id.mapMessage)).getText().toString();
    }

    @Test
    public void theMapShowsTheHotelsPoisAroundThePageOne() {
        FastMapActivity map = openFromCathedral();
        // the four POIs with a place and the hotel's
        assertEquals(5, map.mapView.getMarkers().size());
        // The map centres on the POI of the page that opened it.
        assertEquals(CATHEDRAL.getLat(), map.mapView.getMapCenter().getLat(), 1e-6);
        assertEquals(CATHEDRAL.getLng(), map.mapView.getMapCenter().getLng(), 1e-6);
        // fitted to the POIs, the hotel's place aside: the old town's few hundred metres
        assertTrue(map.mapView.getZoomLevel() > 14);
        // The status line names the POI the map was opened for.
        assertEquals("St. Ursen Cathedral", message(map));
    }

    @Test
    public void theBusinessPageAsksTheMapToZoomToItsPoi() {
        HotelInfoPOIBusinessActivity page = HotelInfoPOIBusinessActivityTest.openBakery().get();
        page.findViewById(R.id.buttonShowOnMapCV).performClick();
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        AppTest.waitUntil(() -> map.poiMarkers.size() > 0);
        // A business page opens the map at POI_ZOOM on the bakery's latitude, instead of fitting
        // the zoom to all POIs.
        assertEquals(FastMapActivity.POI_ZOOM, map.mapView.getZoomLevel(), 1e-3);
        assertEquals(47.2078, map.mapView.getMapCenter().getLat(), 1e-6);
    }

    @Test
    public void theWalkingRouteRunsFromTheBasePointToTheSelectedPoi() {
        FastMapActivity map = openFromCathedral();
        // Tapping the clock tower shows the point menu; its first entry makes that POI the base
        // point for walking routes.
        tap(map, CLOCK_TOWER);
        assertEquals(View.VISIBLE, map.pointMenu.getVisibility());
        map.pointMenu.getChildAt(0).performClick();
        assertEquals("poi-clocktower", AppData.getInstance().getDistancePoi().getId());
        // Tapping another POI asks for a route from the base point, computed in the background.
        tap(map, CATHEDRAL);
        AppTest.waitUntil(() -> AppData.getInstance().getCalculatedRoutePath() != null);
        // The status line starts with the route_distance text followed by a figure whose first
        // digit is 1, and the route is drawn as a map layer.
        assertTrue(message(map).startsWith(map.getString(R.string.route_distance) + " 1"));
        assertTrue(map.mapView.layers().contains(AppData.getInstance().getCalculatedRoutePath()));
        // the clock tower no longer the base point: no route
        tap(map, CLOCK_TOWER);
        // On the base point itself, the first entry asks to drop it; once the dialog is confirmed,
        // both the base point and the route are cleared.
        map.pointMenu.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertNull(AppData.getInstance().getDistancePoi());
        assertNull(AppData.getInstance().getCalculatedRoutePath());
    }

    @Test
    public void aPlaceTheCitysLanesDoNotReachHasNoRoute() {
        FastMapActivity map = openFromCathedral();
        // The end point lies far outside the city, where the loaded lanes give no path. The
        // message appears asynchronously and no route is stored.
        map.routing.calculatePath(CATHEDRAL, new LatLng(46.5, 8.0));
        AppTest.waitUntil(() -> message(map).equals(map.getString(R.string.could_not_find_route)));
        assertNull(AppData.getInstance().getCalculatedRoutePath());
    }

    @Test
    public void aPointOfTheUsersRouteMovesToTheNextTapAndIsRemoved() {
        FastMapActivity map = openFromCathedral();
        // A stored favourite route of two points, shown on the map so that its points react to
        // taps.
        UserRoute route = new UserRoute();
        route.setId("r1");
        route.setName("Old town");
        route.getPoints().add(new Point("p1", 47.2074, 7.5376));
        route.getPoints().add(new Point("p2", 47.2078, 7.5380));
        FavoritesHelper.addFavoriteRoute(route);
        map.showUserRoute(FavoritesHelper.getFavoriteRoute("r1"));
        tap(map, new LatLng(47.2074, 7.5376));
        // The first menu entry starts moving the point and shows the select-point tip. The next
        // tap on the map becomes its new place, saved in the stored route.
        map.pointMenu.getChildAt(0).performClick();
        assertEquals(map.getString(R.string.planning_tool_select_point_tip), message(map));
        tap(map, new LatLng(47.2079, 7.5390));
        Point moved = FavoritesHelper.getFavoriteRoute("r1").getPoints().get(0);
        assertEquals(47.2079, moved.getLat(), 1e-4);
        assertEquals(7.5390, moved.getLng(), 1e-4);
        tap(map, new LatLng(47.2078, 7.5380));
        // The second entry removes the tapped point from the stored route.
        map.pointMenu.getChildAt(1).performClick();
        assertEquals(1, FavoritesHelper.getFavoriteRoute("r1").getPoints().size());
    }

    @Test
    public void theBarsButtonsGoHomeAndToThePoisPage() {
        FastMapActivity map = openFromCathedral();
        // the hotel's place, which has no page
        tap(map, new LatLng(47.2074, 7.5376));
        long now = SystemClock.uptimeMillis();
        // The bar buttons react to ACTION_DOWN. The grid button opens the page of the POI the map
        // was opened for, since the tapped hotel place has no page.
        map.findViewById(R.id.mapGridButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("poi-cathedral", page.getStringExtra("poiId"));
        // The menu button shows the popup; the home button then starts the app's main activity and
        // finishes the map.
        map.findViewById(R.id.mapMenuButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(map.menuPopup.popupWindow.isShowing());
        map.findViewById(R.id.mapHomeButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(AGApplication.mainActivityClass.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.isFinishing());
    }

    @Test
    public void theFiltersLeaveThePoisOfThePickedTagsAndWord() {
        FastMapActivity map = openFromCathedral();
        long now = SystemClock.uptimeMillis();
        // The search button shows the filter view.
        map.findViewById(R.id.mapSearchButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, map.filterView.getVisibility());
        RecyclerView tags = map.filterView.tagsPanel;
        // The tags list needs a size to lay out its rows before its first child can be read and
        // clicked.
        tags.measure(0, 0);
        tags.layout(0, 0, 1080, 1000);
        // food and drink (2), shops (1), sights (2); food picked: the bakery and the restaurant
        assertEquals("Food and drink (2)", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        // Picking the food tag leaves its two POIs plus the hotel's marker, and moves the tag out
        // of the list, which drops from three entries to two.
        assertEquals(3, map.mapView.getMarkers().size());
        assertEquals(2, map.filterView.filterItems.size());
        // the word, once typing pauses
        ((EditText) map.filterView.wordSearchInput).setText(" krone ");
        // The word filter waits for typing to pause: nothing changes at once, and after 1.5 s of
        // main-looper time only the matching markers remain.
        assertEquals(3, map.mapView.getMarkers().size());
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, map.mapView.getMarkers().size());
        // the food chip's cross gives the tag back to the list
        ((android.view.ViewGroup) map.filterView.mainTagsLayout.getChildAt(0)).getChildAt(1).performClick();
        // Removing the chip empties the picked tags and returns the tag to the list; the word
        // filter still applies, so two markers stay.
        assertEquals(0, map.filterView.mainTagsLayout.getChildCount());
        assertEquals(3, map.filterView.filterItems.size());
        assertEquals(2, map.mapView.getMarkers().size());
        // an address typed lights the search; cleared, both buttons dim
        map.filterView.addressInput.setText("Hauptgasse");
        assertEquals(1f, map.filterView.searchAddressButton.getAlpha(), 0);
        map.filterView.clearAddressButton.performClick();
        assertEquals(0.3f, map.filterView.searchAddressButton.getAlpha(), 0);
        assertEquals(map.getString(R.string.search_by_address), map.filterView.addressLabel.getText().toString());
    }

    @Test
    public void thePickedDepartureIsKeptAndTheRouteFoundAnew() {
        FastMapActivity map = openFromCathedral();
        tap(map, CLOCK_TOWER);
        map.pointMenu.getChildAt(0).performClick();
        tap(map, CATHEDRAL);
        AppTest.waitUntil(() -> AppData.getInstance().getCalculatedRoutePath() != null);
        // Kept to tell the first route apart from the one computed after the departure changes.
        app.filter.MapRoute route = AppData.getInstance().getCalculatedRoutePath();
        long now = SystemClock.uptimeMillis();
        // The mode button shows the transport settings with their date and time buttons.
        map.findViewById(R.id.mapModeButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, map.transportSettings.getVisibility());
        map.transportSettings.dateButton.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Each picker's positive button applies the choice; the looper is idled so the result is
        // posted before the next step.
        date.updateDate(2027, Calendar.MARCH, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        map.transportSettings.timeButton.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The departure is stored in AppData as epoch milliseconds. Read back in the default time
        // zone, it holds exactly the picked day and time.
        Calendar departure = Calendar.getInstance();
        departure.setTimeInMillis(AppData.getInstance().getTransportStartTimeUTC());
        assertEquals(2027, departure.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, departure.get(Calendar.MONTH));
        assertEquals(5, departure.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, departure.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, departure.get(Calendar.MINUTE));
        // Changing the departure computes a new route, a different object from the one kept.
        AppTest.waitUntil(() -> AppData.getInstance().getCalculatedRoutePath() != null
                && AppData.getInstance().getCalculatedRoutePath() != route);
    }

    @Test
    public void aNewRouteOfTheRouteListTakesThePointsTappedOnTheMap() {
        FastMapActivity map = openFromCathedral();
        long now = SystemClock.uptimeMillis();
        map.findViewById(R.id.mapMenuButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The first popup entry opens the route list; its user-route recycler is given a size so
        // that its rows exist.
        map.menuPopup.listView.performItemClick(null, 0, 0);
        RecyclerView mine = map.routeListFragment.userRoutesRecycler;
        mine.measure(0, 0);
        mine.layout(0, 0, 1080, 2000);
        // the add entry, last
        mine.findViewHolderForAdapterPosition(mine.getAdapter().getItemCount() - 1).itemView.performClick();
        // Adding a route hides the list and puts the route panel in edit mode with its help text.
        // From then on, map taps add points to the stored route.
        assertEquals(View.GONE, map.routeList.getVisibility());
        assertTrue(map.userRoutePanel.editMode);
        assertEquals(map.getString(R.string.my_routes_help), message(map));
        tap(map, new LatLng(47.2074, 7.5365));
        tap(map, new LatLng(47.2071, 7.5390));
        assertEquals(2, FavoritesHelper.getFavoriteRoute(map.userRoutePanel.route.getId()).getPoints().size());
        // a point removed is removed from the stored route too
        tap(map, new LatLng(47.2074, 7.5365));
        // Tapping an existing point in edit mode offers removal as the second menu entry.
        assertEquals(map.getString(R.string.remove_route_point), ((TextView) map.pointMenu.getChildAt(1)).getText().toString());
        map.pointMenu.getChildAt(1).performClick();
        assertEquals(1, FavoritesHelper.getFavoriteRoute(map.userRoutePanel.route.getId()).getPoints().size());
        // Closing the panel hides it and clears the edited route in AppData.
        map.userRoutePanel.closeButton.performClick();
        assertEquals(View.GONE, map.userRoutePanel.getVisibility());
        assertNull(AppData.getInstance().getEditedUserRoute());
    }

    @Test
    public void aTurnedMapFindsItsRoutesAndKeepsOneRouteList() {
        HotelInfoPOIActivity page = HotelInfoPOIActivityTest.openCathedral().get();
        page.findViewById(R.id.buttonShowOnMapCV).performClick();
        // Kept as a controller so the activity can be recreated as on a rotation.
        ActivityController<FastMapActivity> controller = Robolectric.buildActivity(FastMapActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        controller.get().showRouteList();
        FastMapActivity map = controller.recreate().get();
        map.showRouteList();
        // The route list is shown before and after recreating; only one fragment may remain, so a
        // restored list is not added a second time.
        assertEquals(1, map.getSupportFragmentManager().getFragments().size());
        // Routing still loads in the recreated activity.
        AppTest.waitUntil(() -> map.routing.isLoaded());
    }
}
