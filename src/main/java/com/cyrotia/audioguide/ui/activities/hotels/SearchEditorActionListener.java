/*
 * Keyboard action handler that runs the static POI grid's search with the text view when Done is
 * sent. Other actions fall through.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// Pressing "Done" on the keyboard triggers the search
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final HotelInfoPOIStaticGridActivity activity;

    public SearchEditorActionListener(HotelInfoPOIStaticGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.searchPois(view);
            // Returning true marks the action as handled, so the text view's default Done handling
            // does not run.
            return true;
        }
        // Other action ids go to the default handling.
        return false;
    }
}
