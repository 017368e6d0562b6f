package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivityTest;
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
import org.robolectric.shadows.ShadowDialog;

import map.PoiItem;

@RunWith(RobolectricTestRunner.class)
public class FastMapActivityTest {
    static final LatLng CATHEDRAL = new LatLng(47.208, 7.539);
    static final LatLng CLOCK_TOWER = new LatLng(47.2076, 7.5369);

    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The map as the cathedral's page opens it (show on map)
    static FastMapActivity openFromCathedral() {
        HotelInfoPOIActivity page = HotelInfoPOIActivityTest.openCathedral().get();
        page.findViewById(R.id.buttonShowOnMapCV).performClick();
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        AppTest.waitUntil(() -> map.poiMarkers.size() > 0 && map.routing.isLoaded());
        return map;
    }

    // A tap on the map at the place
    static void tap(FastMapActivity map, LatLng place) {
        MapPosition position = map.mapView.getMapPosition();
        double size = position.getScale() * Tile.SIZE;
        float x = (float) ((MercatorProjection.longitudeToX(place.getLng()) - position.getX()) * size + map.mapView.getWidth() / 2f);
        float y = (float) ((MercatorProjection.latitudeToY(place.getLat()) - position.getY()) * size + map.mapView.getHeight() / 2f);
        long now = SystemClock.uptimeMillis();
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
        assertEquals(CATHEDRAL.getLat(), map.mapView.getMapCenter().getLat(), 1e-6);
        assertEquals(CATHEDRAL.getLng(), map.mapView.getMapCenter().getLng(), 1e-6);
        // fitted to the POIs, the hotel's place aside: the old town's few hundred metres
        assertTrue(map.mapView.getZoomLevel() > 14);
        assertEquals("St. Ursen Cathedral", message(map));
    }

    @Test
    public void theWalkingRouteRunsFromTheBasePointToTheSelectedPoi() {
        FastMapActivity map = openFromCathedral();
        tap(map, CLOCK_TOWER);
        assertEquals(View.VISIBLE, map.pointMenu.getVisibility());
        map.pointMenu.getChildAt(0).performClick();
        assertEquals("poi-clocktower", AppData.getInstance().getDistancePoi().getId());
        tap(map, CATHEDRAL);
        AppTest.waitUntil(() -> AppData.getInstance().getCalculatedRoutePath() != null);
        assertTrue(message(map).startsWith(map.getString(R.string.route_distance) + " 1"));
        assertTrue(map.mapView.layers().contains(AppData.getInstance().getCalculatedRoutePath()));
        // the clock tower no longer the base point: no route
        tap(map, CLOCK_TOWER);
        map.pointMenu.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertNull(AppData.getInstance().getDistancePoi());
        assertNull(AppData.getInstance().getCalculatedRoutePath());
    }

    @Test
    public void aPointOfTheUsersRouteMovesToTheNextTapAndIsRemoved() {
        FastMapActivity map = openFromCathedral();
        UserRoute route = new UserRoute();
        route.setId("r1");
        route.setName("Old town");
        route.getPoints().add(new Point("p1", 47.2074, 7.5376));
        route.getPoints().add(new Point("p2", 47.2078, 7.5380));
        FavoritesHelper.addFavoriteRoute(route);
        map.showUserRoute(FavoritesHelper.getFavoriteRoute("r1"));
        tap(map, new LatLng(47.2074, 7.5376));
        map.pointMenu.getChildAt(0).performClick();
        assertEquals(map.getString(R.string.planning_tool_select_point_tip), message(map));
        tap(map, new LatLng(47.2079, 7.5390));
        Point moved = FavoritesHelper.getFavoriteRoute("r1").getPoints().get(0);
        assertEquals(47.2079, moved.getLat(), 1e-4);
        assertEquals(7.5390, moved.getLng(), 1e-4);
        tap(map, new LatLng(47.2078, 7.5380));
        map.pointMenu.getChildAt(1).performClick();
        assertEquals(1, FavoritesHelper.getFavoriteRoute("r1").getPoints().size());
    }

    @Test
    public void theBarsButtonsGoHomeAndToThePoisPage() {
        FastMapActivity map = openFromCathedral();
        long now = SystemClock.uptimeMillis();
        map.findViewById(R.id.mapGridButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("poi-cathedral", page.getStringExtra("poiId"));
        map.findViewById(R.id.mapMenuButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(map.menuPopup.popupWindow.isShowing());
        map.findViewById(R.id.mapHomeButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(AGApplication.mainActivityClass.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.isFinishing());
    }
}
