/*
 * Builds the map filter panel from its layout and keeps it in step with the filter state in
 * AppData. The word, the tags and the address each go to a watcher or listener that changes that
 * state. load() fills the sorted list of tags still to pick and the chips of the picked ones.
 * passes() is the test each POI takes, and countShown() uses it to give each listed tag its count.
 * Whoever sets onFiltersChanged is told through applyFilters().
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.filter.HotelTagSelectListener;
import app.filter.MapSearchTextWatcher;
import app.filter.SearchTextWatcher;
import app.filter.SelectedTagRemover;

/**
 * The fast map's filter panel: a word the POIs' names hold, the city's tags to pick (each with the
 * count of the POIs shown that bear it), the picked ones as chips, and the address search.
 */
public final class FilterViewFast extends LinearLayout {
    /**
     * Both maps are keyed by the tag's dictionary node id and hold the same tag objects. load()
     * adds to them without clearing, so ids from an earlier load stay, and a repeated id keeps the
     * later tag.
     */
    public final Map<String, PoiTagIndex> tagsById = new HashMap<>();
    public final Map<String, ILabelledImage> imagesByTagId = new HashMap<>();
    // The tags that can still be picked
    public final List<ILabelledImage> filterItems = new ArrayList<>();
    /**
     * Orders the tags to pick by the String order of their labels.
     */
    public final Comparator<ILabelledImage> filterItemsComparator = Comparator.comparing(ILabelledImage::getLabel);
    public final RecyclerView.Adapter<RecyclerView.ViewHolder> filterItemsAdapter;
    public final EditText wordSearchInput;
    public final EditText addressInput;
    public final TextView addressLabel;
    public final TextView addressDetails;
    public final View clearAddressButton;
    public final View searchAddressButton;
    public final ViewGroup mainTagsLayout;
    public final RecyclerView tagsPanel;
    public final Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs applyFilters() when posted to searchHandler, on the main thread.
     */
    public final Runnable searchRunnable = this::applyFilters;
    // Told when the filters changed
    public Runnable onFiltersChanged;
    private final HotelTagSelectListener tagSelectListener = new HotelTagSelectListener(this, AppData.getInstance());

    public FilterViewFast(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.filter_view_fast, this);
        wordSearchInput = findViewById(R.id.wordSearchInput);
        addressInput = findViewById(R.id.addressInput);
        addressLabel = findViewById(R.id.addressLabel);
        addressDetails = findViewById(R.id.addressDetails);
        clearAddressButton = findViewById(R.id.clearAddressButton);
        searchAddressButton = findViewById(R.id.searchAddressButton);
        mainTagsLayout = findViewById(R.id.mainTagsLayout);
        tagsPanel = findViewById(R.id.tagsPanel);
        filterItemsAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The cast holds for the entries load() puts into filterItems, which are all
                // PoiTagIndex objects.
                PoiTagIndex tag = (PoiTagIndex) filterItems.get(position);
                ((TextView) holder.itemView).setText(tag.getLabel() + " (" + countShown(tag) + ")");
                // The listener gets the tag's dictionary node id, not the tag itself.
                holder.itemView.setOnClickListener(v -> tagSelectListener.onItemSelected(v, tag.getDictionaryNodeId()));
            }

            @Override
            public int getItemCount() {
                return filterItems.size();
            }
        };
        tagsPanel.setLayoutManager(new LinearLayoutManager(context));
        tagsPanel.setAdapter(filterItemsAdapter);
        wordSearchInput.addTextChangedListener(new MapSearchTextWatcher(this, AppData.getInstance()));
        addressInput.addTextChangedListener(new SearchTextWatcher(this));
        clearAddressButton.setOnClickListener(v -> addressInput.setText(""));
    }

    // The city's tags, those not picked to pick
    public void load(List<PoiTagIndex> tags) {
        filterItems.clear();
        for (PoiTagIndex tag : tags) {
            tagsById.put(tag.getDictionaryNodeId(), tag);
            imagesByTagId.put(tag.getDictionaryNodeId(), tag);
            // Picked tags are found with the list's contains, so they go to the chips instead of
            // this list.
            if (!AppData.getInstance().getSelectedTags().contains(tag)) {
                filterItems.add(tag);
            }
        }
        Collections.sort(filterItems, filterItemsComparator);
        filterItemsAdapter.notifyDataSetChanged();
        showSelectedTags();
    }

    // Whether the POI's name holds the search word and it bears every tag picked
    public boolean passes(Poi poi) {
        // The word and the name are both lowercased, so matching ignores case: a name of "Tower"
        // matches a search of "tow".
        String word = AppData.getInstance().getMapSearchWordFilter().toLowerCase();
        // A POI with no name never passes, whatever its tags.
        boolean passes = poi.name != null && poi.name.toLowerCase().contains(word);
        // Each picked tag must list the POI's id; with two tags picked, a POI in only one of them
        // fails.
        for (PoiTagIndex tag : AppData.getInstance().getSelectedTags()) {
            passes &= tag.getPoiIds().contains(poi.id);
        }
        return passes;
    }

    /**
     * Counts the POIs that bear the tag and pass the current filters. With 10 POIs bearing the tag
     * and 4 of them holding the word, it gives 4. It goes through all POIs and runs passes() on
     * each, for every row bound.
     */
    int countShown(PoiTagIndex tag) {
        int count = 0;
        for (Poi poi : AppData.getInstance().getAllPois()) {
            count += tag.getPoiIds().contains(poi.id) && passes(poi) ? 1 : 0;
        }
        return count;
    }

    // A chip for each tag picked, its cross takes it off
    public void showSelectedTags() {
        // All chips are rebuilt from AppData each time, so calling this twice does not double
        // them.
        mainTagsLayout.removeAllViews();
        for (PoiTagIndex tag : AppData.getInstance().getSelectedTags()) {
            LinearLayout chip = new LinearLayout(getContext());
            TextView label = new TextView(getContext());
            label.setText(tag.getLabel());
            TextView remove = new TextView(getContext());
            remove.setText(" X ");
            remove.setOnClickListener(new SelectedTagRemover(this, tag));
            chip.addView(label);
            chip.addView(remove);
            mainTagsLayout.addView(chip);
        }
    }

    /**
     * Rebinds every row, which recounts each tag against the current filters.
     */
    public void updateTagCounters() {
        filterItemsAdapter.notifyDataSetChanged();
    }

    public void applyFilters() {
        if (onFiltersChanged != null) {
            onFiltersChanged.run();
        }
    }

    /**
     * Same as updateTagCounters(), for callers holding only the panel.
     */
    public static void refreshTagsPanel(FilterViewFast filterView) {
        filterView.filterItemsAdapter.notifyDataSetChanged();
    }
}
