/*
 * Deselects one tag when its chip is clicked. The tag leaves AppData's selected tags and its
 * sub-tag map entry, the chip is removed, the tag's image returns to the sorted filter list, and
 * then counters and filters are refreshed.
 */
package app.filter;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.Collections;

public final class SelectedTagRemover implements View.OnClickListener {
    public final FilterViewFast filterView;
    public final PoiTagIndex tag;

    @Override
    public final void onClick(View view) {
        AppData.getInstance().getSelectedTags().remove(this.tag);
        AppData.getInstance().getSubTagIndexMap().remove(this.tag.getDictionaryNodeId());
        // The clicked view sits inside the chip, so its parent is what gets removed from
        // mainTagsLayout.
        this.filterView.mainTagsLayout.removeView((View) view.getParent());
        // The panel is rebuilt only while it is shown.
        if (this.filterView.tagsPanel.getVisibility() == View.VISIBLE) {
            FilterViewFast.refreshTagsPanel(this.filterView);
        }
        ILabelledImage image = this.filterView.imagesByTagId.get(this.tag.getDictionaryNodeId());
        // The contains check keeps the image from being listed twice. After sorting, the insertion
        // is announced at the image's new index rather than at the end.
        if (!this.filterView.filterItems.contains(image)) {
            this.filterView.filterItems.add(image);
            Collections.sort(this.filterView.filterItems, this.filterView.filterItemsComparator);
            this.filterView.filterItemsAdapter.notifyItemInserted(this.filterView.filterItems.indexOf(image));
        }
        this.filterView.updateTagCounters();
        this.filterView.applyFilters();
    }

    public SelectedTagRemover(FilterViewFast filterView, PoiTagIndex poiTagIndex) {
        this.filterView = filterView;
        this.tag = poiTagIndex;
    }
}
