/*
 * Opens the route screen for route 1 and exercises its map: markers and zoom fitted to the stops,
 * picking a stop from the list, the compass following the map's bearing, and moving a point of a
 * newly started user route. The public helpers are shared with other tests. tapMap sends a down/up
 * pair straight to the map view, then drains the main looper so that whatever the tap posted has
 * run before the caller asserts.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivityTest;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The route screen on the old town walk, as its detail page starts it, with the destination loaded
    public static RouteActivity openOldTownWalk() {
        // The services screen is opened only for its side effects before the route screen is
        // built; its return value is dropped.
        HotelInfoServicesActivityTest.openKroneServices();
        // The route is picked by the int extra "key_route_id"; here it is 1.
        return Robolectric.buildActivity(RouteActivity.class, new Intent().putExtra("key_route_id", 1)).setup().get();
    }

    public static void tapMap(RouteActivity activity, float x, float y) {
        VtmMapViewAdapter map = activity.mapController.mapView;
        // Both events carry time 0 and the same point, so the map sees a tap rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRoutesStopsShowOnTheMapAndAPickedStopComesToItsCentre() {
        RouteActivity activity = openOldTownWalk();
        assertEquals(3, activity.stops.size());
        // There is one marker for each of the three stops, so the map markers match the list size.
        assertEquals(3, activity.mapController.poiMarkers.size());
        // fitted to the stops, some 100 m apart, once the map has its size
        assertTrue(activity.mapController.mapView.getZoomLevel() > 15);
        ListView stops = activity.stopsList;
        // The clicked view is built by the list's own adapter for position 1, which is the second
        // stop.
        stops.performItemClick(stops.getAdapter().getView(1, null, stops), 1, 1);
        assertEquals("poi-clocktower", activity.selectedPoi.getId());
        // The map centre is compared with the picked stop's latitude to within 1e-6 degrees.
        assertEquals(47.2076, activity.mapController.mapView.getMapCenter().getLat(), 1e-6);
        // the time icon tells the route's time
        activity.findViewById(R.id.routeDuration).performClick();
        assertEquals("1 h 30 min", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCompassFollowsTheMapsTurns() {
        RouteActivity activity = openOldTownWalk();
        VtmMapViewAdapter map = activity.mapController.mapView;
        MapPosition turned = map.getMapPosition();
        // The bearing is set directly on the map position. The tap at (10, 10) and the looper
        // drain that follows let the change reach the compass before it is checked.
        turned.setBearing(30);
        map.setMapPosition(turned);
        tapMap(activity, 10, 10);
        assertEquals(30, activity.compassView.getRotation(), 1e-3);
    }

    @Test
    public void aPointOfANewRouteIsMovedWhereTheMapIsTappedNextAndKept() {
        RouteActivity activity = openOldTownWalk();
        // This starts an edited user route, which AppData holds while it is being edited.
        activity.startNewUserRoute();
        View map = activity.mapController.mapView;
        // The first tap at the map centre adds the route's first point.
        tapMap(activity, map.getWidth() / 2f, map.getHeight() / 2f);
        UserRoute route = AppData.getInstance().getEditedUserRoute();
        assertEquals(1, route.getPoints().size());
        Point point = route.getPoints().get(0);
        // a tap on the point opens its menu, whose first option waits for the point's new place
        tapMap(activity, map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals(View.VISIBLE, activity.pointMenu.getVisibility());
        ((ViewGroup) activity.pointMenu).getChildAt(0).performClick();
        assertEquals(View.GONE, activity.pointMenu.getVisibility());
        assertEquals(activity.getString(R.string.planning_tool_select_point_tip), activity.timedMessage.getText().toString());
        // The target is converted from screen to map coordinates before the tap, so both sides of
        // the comparison use the same projection.
        LatLng target = activity.mapController.mapView.fromScreen(10, 10);
        tapMap(activity, 10, 10);
        assertEquals(target.getLat(), point.getLat(), 1e-9);
        assertEquals(1, route.getPoints().size());
        // The moved longitude is also saved in the stored favourite route under the same id, not
        // only in the route held by AppData.
        assertEquals(target.getLng(), FavoritesHelper.getFavoriteRoute(route.getId()).getPoints().get(0).getLng(), 1e-9);
        // The position selector that the menu option set up is cleared once the point has moved.
        assertNull(AppData.getInstance().getPositionSelector());
    }
}
