package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Maps each adapter row to its column span in the services grid. View types 95..98 use the
 * configured span size, 99 and 100 span 1 and 2 columns, any other type gets -1.
 */
public final class ServicesSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final HotelInfoServicesActivity activity;

    public ServicesSpanSizeLookup(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        // The adapter and spanConfig are read on every layout pass, so both must be set before the
        // grid is laid out.
        switch (activity.servicesAdapter.getItemViewType(position)) {
            case 95:
            case 96:
            case 97:
            case 98:
                return activity.spanConfig.spanSize;
            case 99:
                return 1;
            case 100:
                return 2;
            default:
                return -1;
        }
    }
};
