/*
 * Moves a tag from the filter list into the selection when an item is chosen. The tag found by id
 * is added to AppData's selected tags, its image leaves filterItems, and the view refreshes its
 * chips, counters and results.
 */
package app.filter;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.ItemSelectionCallback;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.mtg.model.misc.PoiTagIndex;

public final class HotelTagSelectListener implements ItemSelectionCallback {
    public final AppData appData;
    public final FilterViewFast filterView;

    @Override
    public final void onItemSelected(View view, String tagId) {
        PoiTagIndex poiTagIndex = this.filterView.tagsById.get(tagId);
        this.appData.getSelectedTags().add(poiTagIndex);
        // The tag is selected above before this lookup, so an id whose image is not in filterItems
        // is still selected but leaves the list unchanged.
        int position = this.filterView.filterItems.indexOf(this.filterView.imagesByTagId.get(tagId));
        if (position >= 0) {
            this.filterView.filterItems.remove(position);
            this.filterView.filterItemsAdapter.notifyItemRemoved(position);
            this.filterView.showSelectedTags();
            this.filterView.updateTagCounters();
            this.filterView.applyFilters();
        }
    }

    public HotelTagSelectListener(FilterViewFast filterView, AppData appData) {
        this.filterView = filterView;
        this.appData = appData;
    }
}
