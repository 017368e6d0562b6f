package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPdfViewActivity;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.List;

/**
 * A POI's documents, a row each by its title; a tapped one opens in the PDF viewer.
 */
public class PdfAttachmentsView extends LinearLayout {
    public PdfAttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAttachments(List<NamedList> attachments, String poiId) {
        removeAllViews();
        if (attachments == null) {
            return;
        }
        // A hotel's documents come with its content
        boolean hotelItem = false;
        AppDataContainer data = AppData.getInstance().getContainer();
        if (data != null && data.hotelDAO != null && data.hotelDAO.pois != null) {
            for (Poi poi : data.hotelDAO.pois) {
                hotelItem |= poi.id.equals(poiId);
            }
        }
        for (NamedList attachment : attachments) {
            if (attachment.items == null || attachment.items.isEmpty()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(attachment.name);
            row.setTextColor(getResources().getColor(R.color.color_blue_true, null));
            row.setPadding(0, 8, 0, 8);
            Intent pdf = new Intent(getContext(), HotelInfoPdfViewActivity.class)
                    .putExtra("urlForPdf", attachment.items.get(0)).putExtra("isHotelItem", hotelItem);
            row.setOnClickListener(v -> getContext().startActivity(pdf));
            addView(row);
        }
    }
}
