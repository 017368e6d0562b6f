package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.RouteItemClickListener;
import app.callbacks.RouteTagClickListener;
import app.callbacks.RouteTagClickListenerAlt;
import bus.SelectionManager;
import eventbus.EventBus;
import events.Event;
import events.EventListener;
import events.RouteStartEvent;
import map.PoiItem;
import map.Route2;
import map.TimedRoute;

/**
 * The route screen (extra key_route_id, 0 the free walk): the route's stops, which a tap selects,
 * its time and length, and the list of the other routes.
 */
public class RouteActivity extends AGActionBarActivity implements EventListener, SelectionManager.Listener {
    public Route2 route;
    // The stops of the route shown
    public final List<PoiItem> stops = new ArrayList<>();
    public ListView stopsList;
    // The POI last picked from the stops
    public PoiItem selectedPoi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        stopsList = findViewById(R.id.routeStops);
        stopsList.setOnItemClickListener(new RouteItemClickListener());
        findViewById(R.id.routeDuration).setOnClickListener(new RouteTagClickListener(this));
        findViewById(R.id.routeDistance).setOnClickListener(new RouteTagClickListenerAlt(this));
        EventBus.getInstance().register(RouteStartEvent.class, this);
        selectRoute(null, String.valueOf(getIntent().getIntExtra("key_route_id", 0)));
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        super.onDestroy();
    }

    // Another route started from its detail page: its own screen takes this one's place
    @Override
    public void onEvent(Event event) {
        finish();
    }

    // Shows the route of that number: its stops, and its time and length as the icons' tags
    public void selectRoute(View view, String id) {
        route = AppData.getInstance().getRoutes().get(Integer.parseInt(id));
        setupActionBar(route.getName());
        stops.clear();
        if (route.source.getPois() != null) {
            for (String poiId : route.source.getPois()) {
                PoiItem poi = AppData.getInstance().getPoiById(poiId);
                if (poi != null) {
                    stops.add(poi);
                }
            }
        }
        stopsList.setAdapter(new ArrayAdapter<PoiItem>(this, android.R.layout.simple_list_item_1, stops) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        });
        boolean timed = route instanceof TimedRoute;
        findViewById(R.id.routeDuration).setVisibility(timed ? View.VISIBLE : View.GONE);
        findViewById(R.id.routeDistance).setVisibility(timed ? View.VISIBLE : View.GONE);
        if (timed) {
            findViewById(R.id.routeDuration).setTag(((TimedRoute) route).getDurationText());
            findViewById(R.id.routeDistance).setTag(((TimedRoute) route).getDistanceText(getResources().getConfiguration().locale));
        }
    }

    // A stop picked from the list
    @Override
    public void onSelected(String id) {
        selectedPoi = AppData.getInstance().getPoiById(id);
    }
}
