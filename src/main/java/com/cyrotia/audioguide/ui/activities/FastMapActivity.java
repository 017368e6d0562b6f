/*
 * Runs the map screen. onCreate binds the views and touch listeners, starts loading routing for
 * the hotel's city, and posts updateMarkers so the markers are fitted once the map has its size.
 * updateMarkers hands a snapshot of the markers to MarkersUpdateTask, and onMarkersAdded then
 * selects the POI the screen was opened on. Taps reach onMapTouch, which serves in turn a pending
 * position selector, a POI's option menu, a route point's menu, or adds a point to the route being
 * edited. Selecting a POI and choosing a base point both end in updateRoute. updateRoute asks
 * GraphHopperRouting for a path, and its result comes back through FastMapRouteListener. The
 * AppData singleton holds the state this screen shares with its callbacks: the base point, the
 * path found last, the edited user route and the position selector.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperRouting;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.PointMenu;
import com.cyrotia.audioguide.ui.components.RouteEditor;
import com.cyrotia.audioguide.ui.components.RoutePanel;
import com.cyrotia.audioguide.ui.components.TransportSettingsView;
import com.cyrotia.audioguide.ui.components.UserRoutePanel;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.AddRoutePointClickListener;
import app.callbacks.FastMapAnimTouchListener;
import app.callbacks.FastMapGridTouchListener;
import app.callbacks.FastMapHomeTouchListener;
import app.callbacks.FastMapMenuTouchListener;
import app.callbacks.FastMapRouteListener;
import app.callbacks.FastMapSearchTouchListener;
import app.callbacks.FastMapTouchListener;
import app.callbacks.MarkersUpdateTask;
import app.callbacks.PointOptionClickListener;
import app.callbacks.PositionSelector;
import app.callbacks.RemoveFavoritePointClickListener;
import app.callbacks.RemoveRoutePointClickListener;
import app.callbacks.RouteListFragment;
import app.prefs.PreferencesManager;
import geo.DistanceHelper;
import map.PoiItem;
import menu.LanguageMenu;
import storage.FileStorage;

/**
 * The map screen, which the POI pages open on their POI (extras poiId, key_route_id, search_item,
 * zoomToPoi): the markers of the hotel's and its city's POIs, the hotel's place, a tapped POI's
 * options (distances from it, the walking route to it from there), the user's routes.
 */
public class FastMapActivity extends AGActionBarActivity {
    // The zoom level a POI is shown at when the page asks to zoom to it
    static final float POI_ZOOM = 17;
    public VtmMapViewAdapter mapView;
    public PointMenu pointMenu;
    public RouteEditor routeEditor;
    public RoutePanel routePanel;
    public UserRoutePanel userRoutePanel;
    // Dims the map while a user's route panel shows
    public View userRouteOverlay;
    public View.OnClickListener userRoutePanelCloseListener;
    public View routeList;
    public RouteListFragment routeListFragment;
    public LanguageMenu menuPopup;
    public FilterViewFast filterView;
    public TransportSettingsView transportSettings;
    /**
     * Holds the base position and the distances measured from it, keyed by POI id; selectPoi gets
     * null for a POI with no distance.
     */
    public final DistanceHelper distanceHelper = new DistanceHelper();
    public GraphHopperRouting routing;
    /**
     * Set each time a route is requested; onDestroy dismisses it if it is still set.
     */
    public Dialog routeProgressDialog;
    // The node of the POI selected on the map, and of the one the map was opened on
    public Node selectedNode;
    public Node currentNode;
    public PoiItem selectedPoi;
    public PoiItem currentPoi;
    /**
     * The markers handed to the map by updateMarkers; updateDistances reads their related objects
     * back as PoiItem.
     */
    public final List<Marker> poiMarkers = new ArrayList<>();
    private TextView messageView;
    /**
     * Only used to hide the message view after a delay.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_map);
        mapView = findViewById(R.id.mapView);
        pointMenu = findViewById(R.id.pointMenu);
        routePanel = findViewById(R.id.routePanel);
        userRoutePanel = findViewById(R.id.userRoutePanel);
        userRouteOverlay = findViewById(R.id.userRouteOverlay);
        routeList = findViewById(R.id.routeList);
        messageView = findViewById(R.id.mapMessage);
        routeEditor = new RouteEditor(mapView);
        filterView = findViewById(R.id.filterView);
        // Any change of filters rebuilds the markers through updateMarkers.
        filterView.onFiltersChanged = this::updateMarkers;
        // Tags load only when the container, its cityDAO and their tags all exist; otherwise the
        // filter view gets no tags.
        if (AppData.getInstance().getContainer() != null && AppData.getInstance().getContainer().cityDAO != null
                && AppData.getInstance().getContainer().cityDAO.tags != null) {
            filterView.load(AppData.getInstance().getContainer().cityDAO.tags);
        }
        transportSettings = findViewById(R.id.transportSettings);
        // Closing the panel shows the null route, which hides the panel and its overlay.
        userRoutePanelCloseListener = v -> showUserRoute(null);
        mapView.setOnTouchListener(new FastMapTouchListener(this));
        findViewById(R.id.mapHomeButton).setOnTouchListener(new FastMapHomeTouchListener(this));
        findViewById(R.id.mapSearchButton).setOnTouchListener(new FastMapSearchTouchListener(this));
        findViewById(R.id.mapModeButton).setOnTouchListener(new FastMapAnimTouchListener(this));
        findViewById(R.id.mapGridButton).setOnTouchListener(new FastMapGridTouchListener(this));
        findViewById(R.id.mapMenuButton).setOnTouchListener(new FastMapMenuTouchListener(this));
        // The menu has one item, so the callback ignores which item was tapped and opens the route
        // list.
        menuPopup = new LanguageMenu(this, 1, true, R.layout.language_popup_menu, null);
        menuPopup.addItem(1, R.string.map_my_routes, 0, 0, 0, 0);
        menuPopup.itemClickCallback = (item, view) -> {
            showRouteList();
            return true;
        };
        // currentPoi is null when the extra is missing or matches no POI; nothing is then selected
        // after the markers are added.
        currentPoi = AppData.getInstance().getPoiById(getIntent().getStringExtra("poiId"));
        currentNode = currentPoi == null ? null : currentPoi.node;
        // The base point is cleared on every opening, so no route is drawn until the user picks
        // one.
        AppData.getInstance().setDistancePoi(null);
        routing = new GraphHopperRouting(new FastMapRouteListener(this));
        // Until this load ends, routing.isLoaded() is false and updateRoute requests no path.
        routing.load(PreferencesManager.instance.getHotelCityId());
        // the map takes its size before it fits the markers
        mapView.post(this::updateMarkers);
    }

    // Nothing of the screen runs on once it is gone: its messages, search, routing and tap taker
    @Override
    protected void onDestroy() {
        // Null removes every callback of the handler, including a message's pending hide.
        handler.removeCallbacksAndMessages(null);
        filterView.searchHandler.removeCallbacks(filterView.searchRunnable);
        routing.close();
        if (routeProgressDialog != null) {
            routeProgressDialog.dismiss();
        }
        // Drops any position selector, so later taps find none in AppData.
        AppData.getInstance().setPositionSelector(null);
        super.onDestroy();
    }

    // The markers of the POIs that have a place, and of the hotel's place
    public void updateMarkers() {
        mapView.removeMarkers(poiMarkers);
        for (Poi poi : AppData.getInstance().getAllPois()) {
            // POIs without a location can't be placed, and the filter view removes the POIs it
            // rejects.
            if (poi.location != null && filterView.passes(poi)) {
                poiMarkers.add(new Marker(poi.location, new PoiItem(poi)));
            }
        }
        PoiItem hotel = hotelLocation();
        if (hotel != null) {
            // The hotel's place is a PoiItem marker too, so a tap on it selects it like any POI.
            poiMarkers.add(new Marker(hotel.position, hotel));
        }
        // The task gets a copy, so later changes to poiMarkers don't reach the list it works on.
        new MarkersUpdateTask(this, new ArrayList<>(poiMarkers)).run();
    }

    // The hotel's place as a POI of node "hotel_location", or null
    PoiItem hotelLocation() {
        // Built anew on each call from hotelDAO.info; null if any step of that chain is missing.
        AppData data = AppData.getInstance();
        if (data.getContainer() == null || data.getContainer().hotelDAO == null || data.getContainer().hotelDAO.info == null
                || data.getContainer().hotelDAO.info.region == null) {
            return null;
        }
        Poi poi = new Poi();
        poi.id = "hotel_location";
        poi.name = data.getContainer().hotelDAO.info.name;
        poi.location = new LatLng(data.getContainer().hotelDAO.info.region.lat, data.getContainer().hotelDAO.info.region.lng);
        return new PoiItem(poi);
    }

    public void onMarkersAdded() {
        // Selects only while nothing is selected, so later marker rebuilds keep the user's own
        // choice.
        if (currentPoi != null && selectedPoi == null) {
            selectPoi(currentPoi);
        }
    }

    // Fits the map to the points; a map opened on a POI then shows that POI in the middle
    public void zoomToPoints(ArrayList<LatLng> points) {
        // Fitting comes first, then the opening POI is centred, and it is zoomed to POI_ZOOM only
        // when the zoomToPoi extra is true.
        mapView.zoomToPoints(points, null);
        if (currentPoi != null && currentPoi.position != null) {
            centerMap(currentPoi.position);
            if (getIntent().getBooleanExtra("zoomToPoi", false)) {
                mapView.setZoomLevel(POI_ZOOM);
            }
        }
    }

    public void centerMap(LatLng position) {
        mapView.setMapCenter(position);
    }

    // A tap on the map: the position selector takes it, else the marker tapped, else a point added
    // to the user's route being edited
    public void onMapTouch(MotionEvent event) {
        // Only the lifting finger counts; down and move events are ignored.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        Marker marker = mapView.markerAt(event.getX(), event.getY());
        // A tap on a marker takes the marker's exact point; otherwise the screen point is
        // converted to map coordinates.
        LatLng position = marker != null ? marker.getPoint() : mapView.fromScreen(event.getX(), event.getY());
        PositionSelector selector = AppData.getInstance().getPositionSelector();
        UserRoute route = userRoutePanel.route;
        // A pending position selector takes the tap before any marker or route edit.
        if (selector != null) {
            selector.onPositionSelected(position, marker);
        } else if (marker != null && marker.getRelatedObject() instanceof PoiItem) {
            PoiItem poi = (PoiItem) marker.getRelatedObject();
            selectPoi(poi);
            // The option offered toggles: it is "don't use" when the tapped POI already is the
            // base point, compared by id.
            boolean base = AppData.getInstance().getDistancePoi() != null && AppData.getInstance().getDistancePoi().getId().equals(poi.getId());
            pointMenu.reset();
            pointMenu.addOption(getString(base ? R.string.dont_use_as_base_point : R.string.use_as_base_point),
                    new PointOptionClickListener(this, base, poi));
            pointMenu.show();
        } else if (marker != null && marker.getRelatedObject() instanceof Point) {
            Point point = (Point) marker.getRelatedObject();
            pointMenu.reset();
            pointMenu.addOption(getString(R.string.set_point_position), new AddRoutePointClickListener(this, point));
            // In edit mode the point is removed from the route being edited; otherwise it is
            // removed from the favorites.
            pointMenu.addOption(getString(userRoutePanel.editMode ? R.string.remove_route_point : R.string.remove_favorite_point),
                    userRoutePanel.editMode ? new RemoveRoutePointClickListener(this, point) : new RemoveFavoritePointClickListener(this, point));
            pointMenu.show();
        } else if (route != null && userRoutePanel.editMode) {
            AppData.getInstance().setEditedUserRoute(route);
            routeEditor.addFavoritePoint(route, position);
        }
    }

    public void selectPoi(PoiItem poi) {
        selectedPoi = poi;
        // the hotel's place has no POI page: the grid button keeps to the POI it would open
        if (!"hotel_location".equals(poi.getId())) {
            selectedNode = poi.node;
        }
        // For example, a POI named "Museum" with a measured distance shows "Museum " followed by
        // FileStorage's formatted distance for 3000 ms; without one, only "Museum".
        Double distance = distanceHelper.get(poi.getId());
        showMessage(3000L, distance == null ? poi.getName() : poi.getName() + " " + FileStorage.formatDistance(distance));
        updateRoute();
    }

    // Distances are measured from the POI, and the walking route found from it to the POI selected
    public void useAsBasePoint(PoiItem poi) {
        // The base is stored in AppData for updateRoute and onMapTouch, and also set in
        // distanceHelper before the distances are measured again.
        AppData.getInstance().setDistancePoi(poi);
        distanceHelper.setBase(poi.position);
        updateDistances();
        updateMarkers();
        updateRoute();
    }

    public void updateDistances() {
        List<PoiItem> pois = new ArrayList<>();
        // Every marker in poiMarkers carries a PoiItem, the hotel's one included, so the cast
        // holds.
        for (Marker marker : poiMarkers) {
            pois.add((PoiItem) marker.getRelatedObject());
        }
        distanceHelper.measure(pois);
    }

    // The walking route from the base point to the POI selected, when both are set and differ;
    // else the route found last leaves the map
    public void updateRoute() {
        PoiItem base = AppData.getInstance().getDistancePoi();
        // The old path is always removed, so it leaves the map even when no new route is
        // requested.
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            mapView.removePath(AppData.getInstance().getCalculatedRoutePath());
            AppData.getInstance().setCalculatedRoutePath(null);
        }
        // No request is made when the base and the selected POI share an id, or while routing data
        // is still loading.
        if (base != null && selectedPoi != null && !base.getId().equals(selectedPoi.getId()) && routing.isLoaded()) {
            // The dialog is stored so the route result, or onDestroy, can dismiss it.
            routeProgressDialog = ProgressDialog.show(this, null, getString(R.string.route_calculating));
            routing.calculatePath(base.position, selectedPoi.position);
        }
        mapView.invalidate();
    }

    public void onRoutingDataLoaded() {
        // The transport paths cached in AppData are emptied each time routing data finishes
        // loading.
        AppData.getInstance().getTransportPaths().clear();
    }

    public void refreshRouteControls() {
        updateRoute();
    }

    // The departure time of public transport changed: the route is found anew
    public void onTransportTimeChanged() {
        updateRoute();
    }

    // Redraws the map and the panel of the user's route being edited
    public static void refreshRoute(FastMapActivity activity) {
        // Takes the activity as a parameter, so callbacks that hold the activity can redraw after
        // editing the route.
        activity.userRoutePanel.setRoute(AppData.getInstance().getEditedUserRoute());
        activity.mapView.invalidate();
    }

    public void showMessage(long duration, String text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
        // Drops the pending hide of an earlier message, so the new text stays for its full
        // duration.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> messageView.setVisibility(View.GONE), duration);
    }

    public void showTimedMessage(long duration, String text) {
        showMessage(duration, text);
    }

    public void showHint(long duration, String text) {
        showMessage(duration, text);
    }

    // The destination's routes and the user's, over the map
    public void showRouteList() {
        // The fragment is kept in routeListFragment.
        routeListFragment = RouteListFragment.show(this, routeList);
    }

    public void hideRouteList() {
        routeList.setVisibility(View.GONE);
    }

    // Shows the user's stored route (null: closes the route shown)
    public void showUserRoute(UserRoute route) {
        // The route is stored in AppData first, because onMapTouch reads the edited route from
        // there. The panel always leaves edit mode, so a route shown anew is not in edit mode.
        AppData.getInstance().setEditedUserRoute(route);
        routeEditor.setRoute(route);
        userRoutePanel.setRoute(route);
        userRoutePanel.setEditMode(false);
        userRoutePanel.setCloseListener(userRoutePanelCloseListener);
        userRoutePanel.setVisibility(route == null ? View.GONE : View.VISIBLE);
        userRouteOverlay.setVisibility(route == null ? View.GONE : View.VISIBLE);
    }

    // Mode 0: the departure of public transport shows or hides
    public void switchMode(int mode) {
        // The transport settings view is toggled between visible and gone.
        transportSettings.setVisibility(transportSettings.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    // The filter panel shows or hides
    public void openSearch() {
        filterView.setVisibility(filterView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void returnToGrid() {
        // Ends this screen, so the user returns to the screen below it in the task.
        finish();
    }

    // The POI's page
    public void openNode(Node node) {
        // The node's id is passed as the poiId extra that HotelInfoPOIActivity receives.
        startActivity(new Intent(this, HotelInfoPOIActivity.class).putExtra("poiId", node.getId()));
    }
}
