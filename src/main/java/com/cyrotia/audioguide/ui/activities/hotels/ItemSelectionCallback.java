package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

/**
 * Callback used when an item is selected
 */
public interface ItemSelectionCallback {

    /**
     * Receives the view that was selected and the selected item's id.
     */
    void onItemSelected(View view, String id);
}
