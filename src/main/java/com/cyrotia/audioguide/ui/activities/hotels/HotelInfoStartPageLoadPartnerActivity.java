package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.solothurn.R;

import java.util.Map;

import app.callbacks.HotelEnterDialogListener;
import dialogs.DialogFactory;

/**
 * Loads the partner (hotel) that a link names (extras partnerIdFromWebLink and
 * destinationIdFromWebLink) once the user confirms it.
 */
public class HotelInfoStartPageLoadPartnerActivity extends HotelInfoParentForLoadPartnerActivity {
    public TextView partnerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_start_page_load_partner);
        View welcome = findViewById(R.id.welcomeLL);
        welcome.getLayoutParams().height = getIntent().getIntExtra("heightOfWelcomeLL", welcome.getLayoutParams().height);
        partnerText = findViewById(R.id.partnerText);
        partnerCityId = getIntent().getStringExtra("destinationIdFromWebLink");
        String hotelId = getIntent().getStringExtra("partnerIdFromWebLink");
        new Thread(() -> {
            Map<String, Object> hotel = new PartnerLoader().find(partnerCityId, hotelId);
            runOnUiThread(() -> onPartnerFound(hotel));
        }).start();
    }

    private void onPartnerFound(Map<String, Object> hotel) {
        if (hotel == null) {
            partnerText.setText(R.string.partner_not_found);
            return;
        }
        QRResponseDataHolder partner = new QRResponseDataHolder();
        partner.hotelId = (String) hotel.get("id");
        partner.cityId = partnerCityId;
        partner.name = (String) hotel.get("name");
        partnerText.setText(partner.name);
        DialogFactory.DialogBuilder.INSTANCE.createDialog(this, partner.name, getString(R.string.load_partner_question),
                getString(R.string.answer_yes), getString(R.string.answer_no),
                new QrScanConfirmListener(this, null, partner), HotelEnterDialogListener.cancelListener,
                R.layout.alert_dialog).show();
    }
}
