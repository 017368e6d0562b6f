/*
 * Everything turns on the route picked in selectRoute, which runs first from the intent in
 * onCreate and later from the route list. Each pick rebuilds the stop list, markers and path line,
 * and switches the time and length tags on or off. SelectionManager delivers list picks only while
 * this screen is resumed, and a RouteStartEvent on the bus closes it. The user's own route lives
 * in AppData as the edited route; while it is set and the panel is in edit mode, onMapTouch turns
 * taps into new points or point menus. onDestroy undoes the bus registration, the pending message
 * hide and any position selector left in AppData.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.components.PointMenu;
import com.cyrotia.audioguide.ui.components.RouteEditor;
import com.cyrotia.audioguide.ui.components.RoutePanel;
import com.cyrotia.audioguide.ui.components.UserRoutePanel;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.callbacks.PositionSelector;
import app.callbacks.RouteActivityRouteDeleteListener;
import app.callbacks.RouteActivityRouteRenameListener;
import app.callbacks.RouteItemClickListener;
import app.callbacks.RouteListFragment;
import app.callbacks.RouteMapController;
import app.callbacks.RoutePointSelectClickListener;
import app.callbacks.RouteRotationSyncTask;
import app.callbacks.RouteDurationTagClickListener;
import app.callbacks.RouteDistanceTagClickListener;
import app.filter.MapRoute;
import bus.SelectionManager;
import eventbus.EventBus;
import events.Event;
import events.EventListener;
import events.RouteStartEvent;
import map.PoiItem;
import map.NumberedRoute;
import map.TimedRoute;

/**
 * The route screen (extra key_route_id, 0 the free walk): the route's stops on the map and in a
 * list, which a tap selects, its time and length, the list of the other routes and of the user's
 * own, which the user makes here point by point.
 */
public class RouteActivity extends AGActionBarActivity implements EventListener, SelectionManager.Listener {
    /**
     * Replaced on every selectRoute; the action bar title and the timed-route check read it.
     */
    public NumberedRoute route;
    // The stops of the route shown
    public final List<PoiItem> stops = new ArrayList<>();
    /**
     * Its adapter is rebuilt over the stops list on every selectRoute.
     */
    public ListView stopsList;
    // The POI last picked from the stops
    public PoiItem selectedPoi;
    public RouteMapController mapController;
    public View compassView;
    public PointMenu pointMenu;
    public RouteEditor routeEditor;
    public RoutePanel routePanel;
    public UserRoutePanel userRoutePanel;
    public View userRouteOverlay;
    public View routeList;
    public RouteListFragment routeListFragment;
    public TextView timedMessage;
    // The line through the route's stops
    private MapRoute routePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        VtmMapViewAdapter mapView = findViewById(R.id.routeMap);
        mapController = new RouteMapController(mapView, findViewById(R.id.routeInfo));
        routeEditor = new RouteEditor(mapView);
        compassView = findViewById(R.id.compass);
        pointMenu = findViewById(R.id.pointMenu);
        routePanel = findViewById(R.id.routePanel);
        userRoutePanel = findViewById(R.id.userRoutePanel);
        userRouteOverlay = findViewById(R.id.userRouteOverlay);
        routeList = findViewById(R.id.routeListContainer);
        timedMessage = findViewById(R.id.timedMessage);
        stopsList = findViewById(R.id.routeStops);
        stopsList.setOnItemClickListener(new RouteItemClickListener());
        findViewById(R.id.routeDuration).setOnClickListener(new RouteDurationTagClickListener(this));
        findViewById(R.id.routeDistance).setOnClickListener(new RouteDistanceTagClickListener(this));
        findViewById(R.id.routesButton).setOnClickListener(v -> showRouteList());
        userRoutePanel.setCloseListener(v -> closeUserRoute());
        mapView.setOnTouchListener((v, event) -> onMapTouch(event));
        // Registered only for RouteStartEvent; the matching unregister is in onDestroy.
        EventBus.getInstance().register(RouteStartEvent.class, this);
        // selectRoute takes the id as text and parses it back. A missing extra gives 0, the free
        // walk.
        selectRoute(null, String.valueOf(getIntent().getIntExtra("key_route_id", 0)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Becomes SelectionManager's single listener while in front. onPause clears it only if it
        // still points here, so a screen that took over in between keeps its registration.
        SelectionManager.instance.listener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SelectionManager.instance.listener == this) {
            SelectionManager.instance.listener = null;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(RouteStartEvent.class, this);
        // Drops a pending hide so it cannot run after the screen is gone.
        timedMessage.removeCallbacks(hideMessage);
        // Clears any selector set from this screen so it does not outlive it.
        AppData.getInstance().setPositionSelector(null);
        super.onDestroy();
    }

    // Another route started from its detail page: its own screen takes this one's place
    @Override
    public void onEvent(Event event) {
        finish();
    }

    /**
     * Shows the route of that number: its stops on the map, joined by a line, and in the list, its
     * time and length as the icons' tags; a timed route's name shows in the route panel.
     */
    public void selectRoute(View view, String id) {
        // The id is parsed to a number before the lookup, so a non-numeric id throws
        // NumberFormatException here.
        route = AppData.getInstance().getRoutes().get(Integer.parseInt(id));
        setupActionBar(route.getName());
        // Stops, markers and the old line are all cleared first so items of the previous route do
        // not mix into the new one.
        stops.clear();
        mapController.clearMarkers();
        // The previous line must be removed before it is replaced, or each route switch would
        // leave an extra line on the map.
        if (routePath != null) {
            mapController.mapView.removePath(routePath);
        }
        routePath = new MapRoute();
        List<LatLng> points = new ArrayList<>();
        if (route.source.getPois() != null) {
            for (String poiId : route.source.getPois()) {
                PoiItem poi = AppData.getInstance().getPoiById(poiId);
                // POIs unknown to AppData or without a location are skipped. For ids a, b, c where
                // b has no location, the list shows two stops and the line runs straight from a to
                // c.
                if (poi != null && poi.hasLocation()) {
                    stops.add(poi);
                    mapController.showMarker(mapController.mapView, poi, false);
                    routePath.addPoint(poi.position);
                    points.add(poi.position);
                }
            }
        }
        mapController.mapView.addPath(routePath);
        // the map takes its size before it fits the stops
        mapController.mapView.post(() -> mapController.mapView.zoomToPoints(points, mapController::applyZoom));
        // ArrayAdapter would show each item's toString(); overriding getView makes each row show
        // the POI's name instead.
        stopsList.setAdapter(new ArrayAdapter<PoiItem>(this, android.R.layout.simple_list_item_1, stops) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        });
        // Only timed routes show the duration and distance icons. Their texts are stored as the
        // views' tags, not as shown text.
        boolean timed = route instanceof TimedRoute;
        findViewById(R.id.routeDuration).setVisibility(timed ? View.VISIBLE : View.GONE);
        findViewById(R.id.routeDistance).setVisibility(timed ? View.VISIBLE : View.GONE);
        if (timed) {
            findViewById(R.id.routeDuration).setTag(((TimedRoute) route).getDurationText());
            // The distance is formatted for the locale of the current configuration.
            findViewById(R.id.routeDistance).setTag(((TimedRoute) route).getDistanceText(getResources().getConfiguration().locale));
            // Resetting the panel before adding the name keeps repeated selections from stacking
            // name views.
            routePanel.reset();
            TextView name = new TextView(this);
            name.setText(route.getName());
            routePanel.addView(name);
            routePanel.setVisibility(View.VISIBLE);
        }
    }

    // A stop picked from the list comes to the map's centre
    @Override
    public void onSelected(String id) {
        // The POI is looked up by the id the SelectionManager passes, and the map is centred on
        // its position.
        selectedPoi = AppData.getInstance().getPoiById(id);
        centerMap(selectedPoi.position);
    }

    public void centerMap(LatLng position) {
        mapController.mapView.setMapCenter(position);
    }

    // The text shows over the map for that long
    public void showTimedMessage(long duration, String text) {
        timedMessage.setText(text);
        timedMessage.setVisibility(View.VISIBLE);
        // The earlier pending hide is removed first, so each message gets its full time. A 5000 ms
        // message at t=0 followed by another 5000 ms message at t=3000 hides at t=8000, not
        // t=5000.
        timedMessage.removeCallbacks(hideMessage);
        timedMessage.postDelayed(hideMessage, duration);
    }

    /**
     * The lambda reads timedMessage only when it runs, which is after onCreate has set it.
     */
    private final Runnable hideMessage = () -> timedMessage.setVisibility(View.GONE);

    // The list of the routes, and of the user's own
    public void showRouteList() {
        routeListFragment = RouteListFragment.show(this, routeList);
    }

    public void hideRouteList() {
        routeList.setVisibility(View.GONE);
    }

    // A new route of the user's, which each tap on the map extends by a point
    public void startNewUserRoute() {
        routePanel.hide();
        UserRoute userRoute = new UserRoute();
        // A random UUID serves as the route's id.
        userRoute.setId(UUID.randomUUID().toString());
        // The name is the "my route" string with the count of favourite routes plus one appended
        // directly. With 2 saved routes it ends in 3, and this code adds no space.
        userRoute.setName(getString(R.string.my_route) + (FavoritesHelper.getFavoriteRoutes().size() + 1));
        // Storing the route in AppData is what makes onMapTouch treat taps as edits to it.
        AppData.getInstance().setEditedUserRoute(userRoute);
        routeEditor.setRoute(userRoute);
        userRoutePanel.setRoute(userRoute);
        userRoutePanel.setEditMode(true);
        userRoutePanel.setShowMenu(true);
        userRoutePanel.clearMenuItems();
        userRoutePanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new RouteActivityRouteDeleteListener(this));
        userRoutePanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new RouteActivityRouteRenameListener(this));
        userRoutePanel.setVisibility(View.VISIBLE);
        userRouteOverlay.setVisibility(View.VISIBLE);
        // Shows the help text over the map for 5 seconds.
        showTimedMessage(5000L, getString(R.string.my_routes_help));
    }

    public void closeUserRoute() {
        userRoutePanel.setVisibility(View.GONE);
        userRouteOverlay.setVisibility(View.GONE);
        pointMenu.dismiss();
        // With the edited route cleared, map taps no longer add points.
        AppData.getInstance().setEditedUserRoute(null);
        routeEditor.setRoute(null);
    }

    // The edited route's panel shows it as it is now
    public void refreshRoute() {
        userRoutePanel.setRoute(AppData.getInstance().getEditedUserRoute());
        // Redraws the map so the editor's changes appear.
        mapController.mapView.invalidate();
    }

    /**
     * A tap on the map goes to the one waiting for it; else, on a user's route in the making, a tap
     * on one of its points opens the point's menu and a tap elsewhere adds a point there. The
     * compass follows the map's turns.
     */
    public boolean onMapTouch(MotionEvent event) {
        VtmMapViewAdapter mapView = mapController.mapView;
        // Posted for every touch event, moves included, so the compass keeps up during a turning
        // gesture and not only when the finger lifts.
        mapView.post(new RouteRotationSyncTask(this));
        // Returning true means the map view's own onTouchEvent is not called for the event; only a
        // lift goes on to the tap handling below.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // The screen point is turned into map coordinates and the marker under it is looked up
        // before deciding who gets the tap.
        LatLng position = mapView.fromScreen(event.getX(), event.getY());
        Marker marker = mapView.markerAt(event.getX(), event.getY());
        PositionSelector selector = AppData.getInstance().getPositionSelector();
        UserRoute edited = AppData.getInstance().getEditedUserRoute();
        // A waiting position selector takes precedence over route editing. It receives the marker
        // too, which is null when no marker was hit.
        if (selector != null) {
            selector.onPositionSelected(position, marker);
        } else if (edited != null && userRoutePanel.editMode && marker != null && marker.getRelatedObject() instanceof Point) {
            Point point = (Point) marker.getRelatedObject();
            pointMenu.reset();
            pointMenu.addOption(getString(R.string.set_point_position), new RoutePointSelectClickListener(this, point));
            pointMenu.addOption(getString(R.string.remove_route_point), v -> {
                pointMenu.dismiss();
                routeEditor.removeFavoritePoint(point);
                refreshRoute();
            });
            pointMenu.show();
        } else if (edited != null && userRoutePanel.editMode) {
            routeEditor.addFavoritePoint(edited, position);
            refreshRoute();
        }
        return true;
    }
}
