package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

/**
 * Handles clicks on a grid/list item itself
 */
public interface ItemDetailCallback {

    /**
     * Receives the clicked view, its text, a path and the labelled image.
     */
    void onItemClicked(View view, String text, String path, ILabelledImage labelled);
}
