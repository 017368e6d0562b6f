package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.prefs.PreferencesManager;
import menu.RouteData;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoRouteActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The planner, as the hotel's services card opens it, with the user in Solothurn
    private static HotelInfoRouteActivity openPlanner() {
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView grid = services.findViewById(R.id.servicesList);
        grid.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.card_view_outer).performClick();
        Intent planner = shadowOf(services).getNextStartedActivity();
        assertEquals(HotelInfoRouteActivity.class.getName(), planner.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location solothurn = new Location(LocationManager.GPS_PROVIDER);
        solothurn.setLatitude(47.2077);
        solothurn.setLongitude(7.538);
        shadowOf(locations).simulateLocation(solothurn);
        return Robolectric.buildActivity(HotelInfoRouteActivity.class, planner).setup().get();
    }

    private static void press(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static void openRoute(HotelInfoRouteActivity activity, int position) {
        ListView routes = activity.findViewById(R.id.plannerRoutes);
        routes.performItemClick(routes.getAdapter().getView(position, null, routes), position, position);
    }

    private static void tap(HotelInfoRouteActivity activity, int id) {
        activity.routeHolder.popupWindow.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStopsPickedFromARouteShowOnTheMapAndALeftRouteLeaves() {
        HotelInfoRouteActivity activity = openPlanner();
        assertEquals(2, activity.routes.size());
        openRoute(activity, 0);
        RouteData walk = activity.routes.get(0);
        assertTrue(activity.routeHolder.popupWindow.isShowing());
        assertEquals(View.VISIBLE, activity.popupHolder.overlay.getVisibility());
        // all, then none, then all again
        tap(activity, R.id.plannerSelectAll);
        assertTrue(walk.getChildren().get(2).selected);
        assertEquals(View.VISIBLE, activity.routeHolder.clearButton.getVisibility());
        tap(activity, R.id.plannerSelectAll);
        assertFalse(walk.getChildren().get(0).selected);
        tap(activity, R.id.plannerSelectAll);
        tap(activity, R.id.plannerClear);
        assertFalse(walk.getChildren().get(1).selected);
        assertEquals(View.GONE, activity.routeHolder.clearButton.getVisibility());
        tap(activity, R.id.plannerSelectAll);
        tap(activity, R.id.plannerDone);
        assertFalse(activity.routeHolder.popupWindow.isShowing());
        assertEquals("3", ((TextView) activity.findViewById(R.id.routeCount)).getText().toString());
        assertEquals(3, activity.mapController.poiMarkers.size());
        // the map comes to the stops near the user
        assertTrue(activity.mapController.mapView.getZoomLevel() > 10);

        // with none of its stops picked, the route leaves the plan
        openRoute(activity, 0);
        tap(activity, R.id.plannerClear);
        tap(activity, R.id.plannerDone);
        assertFalse(activity.selectedRouteIds.contains(walk.id));
        assertFalse(walk.selected);
        assertEquals("0", ((TextView) activity.findViewById(R.id.routeCount)).getText().toString());
        assertEquals(0, activity.mapController.poiMarkers.size());
    }

    @Test
    public void theButtonsTurnReadingOnStartTheWalkAndLeave() {
        HotelInfoRouteActivity activity = openPlanner();
        boolean reading = PreferencesManager.instance.isSpeechAlways();
        press(activity.findViewById(R.id.routeOptionsButton));
        assertTrue(activity.optionsMenu.popupWindow.isShowing());
        activity.optionsMenu.listView.performItemClick(null, 0, 0);
        assertEquals(!reading, PreferencesManager.instance.isSpeechAlways());

        press(activity.findViewById(R.id.routeStartButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.mapController.routeOverlay.getVisibility());
        assertEquals(TrackingMode.FOLLOW, activity.mapController.mapView.trackingMode);

        press(activity.findViewById(R.id.routeHomeButton));
        assertEquals(HotelInfoServicesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
