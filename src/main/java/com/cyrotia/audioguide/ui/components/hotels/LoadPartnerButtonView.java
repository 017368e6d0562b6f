package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import app.prefs.PreferencesManager;

/**
 * The button that loads the POI's partner (a hotel with its own guide) into the app, through the
 * partner loading screen; shown when the contact names a partner other than the loaded hotel.
 */
public class LoadPartnerButtonView extends FrameLayout {
    public final View button;
    private Contact contact;

    public LoadPartnerButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button load = new Button(context);
        load.setText(R.string.load_partner);
        load.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), HotelInfoStartPageLoadPartnerActivity.class)
                .putExtra("partnerIdFromWebLink", contact.getPartnerId())
                .putExtra("destinationIdFromWebLink", contact.getPartnerCityId())));
        addView(load);
        button = load;
    }

    public void setInfo(Contact contact) {
        this.contact = contact;
        String partner = contact.getPartnerId();
        setVisibility(partner != null && !partner.equals(PreferencesManager.instance.getHotelId()) ? VISIBLE : GONE);
    }
}
