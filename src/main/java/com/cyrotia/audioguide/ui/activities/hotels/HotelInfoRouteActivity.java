/*
 * Builds a two-level list from the current destination's routes: each route is a RouteData whose
 * children are its stops that have a known POI. Opening a route marks it picked, adds its id to
 * selectedRouteIds, and shows a popup of its stops. Tapping a stop flips its selected flag, and a
 * data observer keeps the select-all and clear buttons in step. pickedStops gathers the selected
 * stops that have a location, from picked routes only. showStops clears the map, then posts one
 * marker runnable per stop and a final zoom runnable to the map view, so they run in that order on
 * the UI thread.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.mobile.Route;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import app.callbacks.RouteMapController;
import map.PoiItem;
import menu.LanguageMenu;
import menu.RouteData;
import menu.RouteEditHolder;

/**
 * The route planner (extra zoomToPoi: the map shows the stops near the user): the destination's
 * routes, of which the user picks stops; the map shows the stops picked, and Start leaves the map
 * to follow the user.
 */
public class HotelInfoRouteActivity extends AGActionBarActivity {
    public RouteMapController mapController;
    // The routes, each with its stops as children
    public final List<RouteData> routes = new ArrayList<>();
    /**
     * A LinkedHashSet counts a route opened twice only once and keeps ids in the order they were
     * first opened.
     */
    public final Collection<String> selectedRouteIds = new LinkedHashSet<>();
    // The route whose stops are open, and their selection when opened
    public RouteData openedRoute;
    /**
     * There is one entry per stop, in the route's order, taken when the popup opens. For example,
     * [true, false] means two stops with only the first picked.
     */
    public List<Boolean> initialSelection;
    public PopupHolder popupHolder;
    public RouteEditHolder routeHolder;
    public LanguageMenu optionsMenu;
    // The menus' size step: 1 on phones, more on tablets
    public int scaleFactor;

    // The planner's list of routes, its count of stops picked and the shade over the map
    public final class PopupHolder {
        public TextView countText;
        public BaseAdapter adapter;
        public View overlay;

        // The route no longer counts as picked
        public void deselect(String id) {
            // Only the flag that colours the row is cleared; the id stays in selectedRouteIds,
            // which pickedStops reads.
            for (RouteData route : routes) {
                if (route.id.equals(id)) {
                    route.selected = false;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_route);
        scaleFactor = deviceType + 1;
        mapController = new RouteMapController(findViewById(R.id.routeMap), findViewById(R.id.routeOverlay));
        // Without a destination or its routes, the list stays empty and the map shows no stops.
        if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getRoutes() != null) {
            for (Route route : AppData.getInstance().getDestination().getRoutes()) {
                RouteData item = new RouteData(route.getId(), route.getName());
                for (String poiId : route.getPois()) {
                    PoiItem poi = AppData.getInstance().getPoiById(poiId);
                    // Stops whose id has no POI are left out, so a route can have fewer children
                    // than POI ids. A route with none still appears.
                    if (poi != null) {
                        item.getChildren().add(new RouteData(poiId, poi.getName()));
                    }
                }
                routes.add(item);
            }
        }
        popupHolder = new PopupHolder();
        popupHolder.countText = findViewById(R.id.routeCount);
        popupHolder.overlay = findViewById(R.id.routePopupOverlay);
        // The adapter wraps the routes list itself, so changes to the routes' flags show after
        // notifyDataSetChanged.
        popupHolder.adapter = new ArrayAdapter<RouteData>(this, R.layout.planner_route_item, R.id.plannerRouteName, routes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.plannerRouteName)).setText(getItem(position).name);
                row.setBackgroundResource(getItem(position).selected ? R.drawable.ic_background_square_2 : R.drawable.ic_background_square);
                return row;
            }
        };
        ListView list = findViewById(R.id.plannerRoutes);
        list.setAdapter(popupHolder.adapter);
        // The tapped row's arrow is handed on so the popup can turn it and the dismiss listener
        // receives it.
        list.setOnItemClickListener((parent, view, position, id) ->
                openRoute(routes.get(position), view.findViewById(R.id.plannerRouteArrow)));
        findViewById(R.id.routeHomeButton).setOnTouchListener(new GoHomeTouchListener(this));
        findViewById(R.id.routeStartButton).setOnTouchListener(new RouteStartTouchListener(this));
        findViewById(R.id.routeOptionsButton).setOnTouchListener(new RouteOptionsTouchListener(this));
        // false places the markers without the animated pass on the first show.
        reload(false);
    }

    // Opens the route's stops to pick from; the route counts as picked
    public void openRoute(RouteData route, ImageView arrow) {
        openedRoute = route;
        // Opening alone counts as picking, even if no stop gets picked; pickedStops then finds
        // nothing from this route.
        route.selected = true;
        selectedRouteIds.add(route.id);
        initialSelection = new ArrayList<>();
        for (RouteData stop : route.getChildren()) {
            initialSelection.add(stop.selected);
        }
        // The view is inflated with a null parent because it becomes the PopupWindow's content,
        // not part of the layout.
        View content = getLayoutInflater().inflate(R.layout.planner_route_popup, null);
        routeHolder = new RouteEditHolder();
        routeHolder.listView = content.findViewById(R.id.plannerStops);
        routeHolder.selectAllButton = content.findViewById(R.id.plannerSelectAll);
        routeHolder.clearButton = content.findViewById(R.id.plannerClear);
        // The adapter wraps the route's own children list, so toggles change the same RouteData
        // objects that pickedStops reads.
        routeHolder.adapter = new ArrayAdapter<RouteData>(this, android.R.layout.simple_list_item_multiple_choice, route.getChildren()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).name);
                row.setChecked(getItem(position).selected);
                return row;
            }
        };
        // Every notifyDataSetChanged on the stops, whether from a tap, select-all or clear,
        // redraws the two buttons.
        routeHolder.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showSelectionButtons(route);
            }
        });
        routeHolder.listView.setAdapter(routeHolder.adapter);
        routeHolder.listView.setOnItemClickListener((parent, view, position, id) -> {
            route.getChildren().get(position).selected = !route.getChildren().get(position).selected;
            routeHolder.adapter.notifyDataSetChanged();
        });
        routeHolder.selectAllButton.setOnClickListener(new RouteSelectAllClickListener(this, route));
        routeHolder.clearButton.setOnClickListener(new ClearSelectionClickListener(route, routeHolder));
        // This call sets the buttons' first state, because the observer fires only on later
        // changes.
        showSelectionButtons(route);
        content.findViewById(R.id.plannerDone).setOnClickListener(new RouteRemoveClickListener(this, route));
        // The popup spans the full width and is as tall as its content.
        routeHolder.popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        routeHolder.popupWindow.setOnDismissListener(new RouteMenuDismissListener(this, arrow, route));
        // The arrow stays turned while the stops are open.
        arrow.setRotation(180);
        popupHolder.overlay.setVisibility(View.VISIBLE);
        // This redraws the routes so the one just picked shows filled.
        popupHolder.adapter.notifyDataSetChanged();
        // The popup is anchored to the map view's window and shown at the bottom.
        routeHolder.popupWindow.showAtLocation((View) findViewById(R.id.routeMap), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The buttons follow the route's stops picked: clear shows while one is, select-all's square
     * (also its tag) is filled while all are.
     */
    private void showSelectionButtons(RouteData route) {
        boolean any = false;
        // all starts false for a route without stops, so its square is never filled. Stops [true,
        // true] give any true and all true; [true, false] give any true and all false.
        boolean all = !route.getChildren().isEmpty();
        for (RouteData stop : route.getChildren()) {
            any |= stop.selected;
            all &= stop.selected;
        }
        routeHolder.clearButton.setVisibility(any ? View.VISIBLE : View.GONE);
        int square = all ? R.drawable.ic_background_square_2 : R.drawable.ic_background_square;
        routeHolder.selectAllButton.setBackgroundResource(square);
        // The tag holds the same drawable id, so the state can be read back from the view.
        routeHolder.selectAllButton.setTag(square);
    }

    // The stops picked (on the picked routes), and the routes picked
    public int[] countSelections() {
        // For example, two picked routes with 3 selected, located stops between them give {3, 2};
        // reload shows only the first number.
        return new int[]{pickedStops().size(), selectedRouteIds.size()};
    }

    private List<PoiItem> pickedStops() {
        List<PoiItem> stops = new ArrayList<>();
        for (RouteData route : routes) {
            // Routes never opened are skipped, even when some of their stops carry a selected
            // flag.
            if (!selectedRouteIds.contains(route.id)) {
                continue;
            }
            for (RouteData stop : route.getChildren()) {
                PoiItem poi = AppData.getInstance().getPoiById(stop.id);
                // Stops without a POI or without a location can't be placed on the map and are not
                // counted.
                if (stop.selected && poi != null && poi.hasLocation()) {
                    stops.add(poi);
                }
            }
        }
        return stops;
    }

    public void refreshMap() {
        // false shows the markers without the animated pass.
        showStops(false);
    }

    // Shows the count, the routes and the map anew; animated, the map comes to each stop in turn
    public void reload(boolean animate) {
        // The "" + concatenation turns the count into a String, which setText shows as text.
        popupHolder.countText.setText("" + countSelections()[0]);
        popupHolder.adapter.notifyDataSetChanged();
        showStops(animate);
    }

    private void showStops(boolean animate) {
        // The old markers go first, so a stop that was unpicked does not stay on the map.
        mapController.clearMarkers();
        List<PoiItem> stops = pickedStops();
        for (int i = 0; i < stops.size(); i++) {
            // Posts run in order on the UI thread, so markers for stops 0, 1, 2... are handled in
            // turn, and the zoom posted after them runs last.
            mapController.mapView.post(new RouteMarkerUpdateRunnable(this, stops, i, animate));
        }
        mapController.mapView.post(new RouteZoomRunnable(this, stops));
    }

    // The planner gives way to the map, which follows the user along the stops
    public void startRoute() {
        Animation hide = new AlphaAnimation(1f, 0f);
        // The fade of the overlay lasts 300 ms. TrackingMode.FOLLOW goes to the listener the
        // animation calls as it starts and ends.
        hide.setDuration(300);
        hide.setAnimationListener(new RouteHideAnimationListener(this, TrackingMode.FOLLOW));
        mapController.routeOverlay.startAnimation(hide);
    }

    // A route's stops left open go with the screen
    @Override
    protected void onDestroy() {
        if (routeHolder != null) {
            // An open popup is dismissed with the screen. Dismissing one already closed does
            // nothing.
            routeHolder.popupWindow.dismiss();
        }
        super.onDestroy();
    }
}
