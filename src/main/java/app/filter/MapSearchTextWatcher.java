/*
 * Debounces the map word search. After each edit it stores the trimmed text as AppData's map
 * search filter and reschedules filterView.searchRunnable on searchHandler 1.5 seconds later.
 */
package app.filter;

import android.text.Editable;
import android.text.TextWatcher;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.FilterViewFast;

public final class MapSearchTextWatcher implements TextWatcher {
    public final AppData appData;
    public final FilterViewFast filterView;

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String word = this.filterView.wordSearchInput.getText().toString().trim();
        // An edit that changes only surrounding spaces, such as "park" to "park ", trims to the
        // stored word and schedules nothing.
        if (!word.equals(this.appData.getMapSearchWordFilter())) {
            this.appData.setMapSearchWordFilter(word);
            // Restart the delayed search so it only runs once typing pauses
            this.filterView.searchHandler.removeCallbacks(this.filterView.searchRunnable);
            this.filterView.searchHandler.postDelayed(this.filterView.searchRunnable, 1500L);
        }
    }

    public MapSearchTextWatcher(FilterViewFast filterView, AppData appData) {
        this.filterView = filterView;
        this.appData = appData;
    }
}
