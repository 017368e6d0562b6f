/*
 * Shows the city's POIs when the intent has a cityId and the container holds a city, and the
 * hotel's otherwise. Each located POI gets a kilometre distance from the last known position. The
 * grid has two columns in portrait and three otherwise. show rebuilds the items list that
 * PoiGridAdapter shares, adding a no-network row first, a no-results row for an empty list and the
 * footer when shown; the span lookup stretches these rows across the full width. searchPois
 * filters the full list and calls show again.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import geo.GeoUtils;
import hotelinfo.PoiGridAdapter;
import location.LocationHelper;
import map.PoiItem;
import network.NetworkUtils;

/**
 * A grid of POIs: the city's (extra cityId) or else the hotel's, each with its distance when the
 * position is known; a search narrows it; a tapped card opens the POI's page.
 */
public class HotelInfoPOIStaticGridActivity extends AGActionBarActivity implements ItemSelectionCallback {
    // The grid's rows that are not POIs
    static final int SEARCH_NO_RESULTS = 1;
    static final int FOOTER = 6;
    static final int NO_NETWORK = 8;
    // The city whose link the grid's footer opens
    public AppDataContainer.CityDAO info;
    public PoiGridAdapter adapter;
    /**
     * The adapter holds this same list, so changes appear only through notifyDataSetChanged in
     * show.
     */
    public final List<PoiItem> items = new ArrayList<>();
    /**
     * Maps a POI id to text such as "1.2 km". POIs are absent when there is no known position or
     * they have no location.
     */
    private final Map<String, String> distances = new HashMap<>();
    private final Sizing sizing = new Sizing();
    private List<Poi> pois = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_poi_static_grid);
        setTitle(getIntent().getStringExtra("activityTitle"));
        AppDataContainer data = AppData.getInstance().getContainer();
        info = data.cityDAO;
        // Both conditions are needed: a cityId without a loaded city falls back to the hotel's
        // POIs.
        List<Poi> shown = getIntent().getStringExtra("cityId") != null && info != null ? info.pois : data.hotelDAO.pois;
        // A null list leaves pois empty, so the grid shows only the no-results row.
        if (shown != null) {
            pois = shown;
        }
        LatLng here = LocationHelper.current.getLastLocation();
        for (Poi poi : pois) {
            if (here != null && poi.location != null) {
                // Meters are divided into kilometres and shown with one decimal, so 1234 m reads
                // "1.2 km".
                double km = GeoUtils.distanceMeters(here.getLat(), here.getLng(), poi.location.getLat(), poi.location.getLng()) / 1000;
                distances.put(poi.id, String.format(Locale.ROOT, "%.1f km", km));
            }
        }
        sizing.columns = screenOrientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
        // Each column gets the screen width minus one MARGIN per column, divided evenly. For
        // example, 1080 px, 2 columns and a MARGIN of 20 would give (1080 - 40) / 2 = 520.
        sizing.width = (float) (displayMetrics.widthPixels - sizing.columns * MARGIN) / sizing.columns;
        RecyclerView grid = findViewById(R.id.poiGrid);
        GridLayoutManager layout = new GridLayoutManager(this, sizing.columns);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // The rows that are not POIs take the whole width
            @Override
            public int getSpanSize(int position) {
                int type = items.get(position).getType();
                // In portrait, the footer spans 2 columns and each POI card takes 1.
                return type == SEARCH_NO_RESULTS || type == FOOTER || type == NO_NETWORK ? sizing.columns : 1;
            }
        });
        grid.setLayoutManager(layout);
        // show reads info.moreInfoText only when the footer is on, and this check keeps that read
        // non-null.
        boolean footer = info != null && info.moreInfoText != null && !info.moreInfoText.isEmpty();
        adapter = new PoiGridAdapter(this, items, sizing, distances, getColor(R.color.color_label_background),
                getColor(R.color.color_white_true), footer, null);
        grid.setAdapter(adapter);
        ((EditText) findViewById(R.id.searchEdit)).setOnEditorActionListener(new SearchEditorActionListener(this));
        show(pois);
    }

    private void show(List<Poi> found) {
        items.clear();
        // The network is checked again on every show, so the no-network row appears or disappears
        // with each search.
        if (!NetworkUtils.isNetworkAvailable()) {
            items.add(row(NO_NETWORK, null, null));
        }
        for (Poi poi : found) {
            items.add(new PoiItem(poi));
        }
        // This checks found rather than items, so the no-network row does not hide the no-results
        // row.
        if (found.isEmpty()) {
            items.add(row(SEARCH_NO_RESULTS, "search_no_results", getString(R.string.search_no_results)));
        }
        if (adapter.showFooter) {
            items.add(row(FOOTER, null, info.moreInfoText));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a pseudo POI whose type the span lookup and the adapter read. Its id is "row" plus
     * the type, for example "row6" for the footer.
     */
    private static PoiItem row(int type, String board, String text) {
        Poi row = new Poi();
        row.id = "row" + type;
        row.type = type;
        row.board = board;
        row.description = text;
        return new PoiItem(row);
    }

    // The POIs whose name or description holds the searched text
    public void searchPois(TextView view) {
        // An empty search matches every POI, since every string contains the empty string.
        String text = view.getText().toString().trim().toLowerCase(Locale.ROOT);
        List<Poi> found = new ArrayList<>();
        for (Poi poi : pois) {
            // Lower-cased with Locale.ROOT like the search text, so case does not matter.
            String words = (poi.name + " " + poi.description).toLowerCase(Locale.ROOT);
            if (words.contains(text)) {
                found.add(poi);
            }
        }
        show(found);
    }

    // Opens the tapped POI's page, a business page for a partner
    @Override
    public void onItemSelected(View view, String id) {
        // The POI is looked up again in AppData by id instead of being taken from the grid's
        // items.
        PoiItem poi = AppData.getInstance().getPoiById(id);
        HashMap<String, Object> params = new HashMap<>();
        params.put("poiId", id);
        params.put("activityTitle", poi.getName());
        // Only type 5 opens the business page, and every other type opens the POI page; both get
        // poiId and activityTitle.
        openActivity(poi.getType() == 5 ? ".hotels.HotelInfoPOIBusinessActivity" : ".hotels.HotelInfoPOIActivity", params);
    }
}
