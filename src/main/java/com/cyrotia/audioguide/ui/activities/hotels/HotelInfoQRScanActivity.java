/*
 * Launches an external QR scanner and handles its result. Text starting with "http" is passed to
 * offerHotel as a link, and anything else is looked up on the server as a partner code. On
 * success, the hotel found is passed to offerHotel to load. openHotel finishes through the
 * inherited load with the scanned code as the hotel password, so onActivityResult must have set
 * scannedCode first.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.utils.hotels.HttpRequestHelper;

/**
 * Scans a hotel's QR sign with the device's scanner: a hotel link opens on the start page, a
 * hotel's code loads that hotel.
 */
public class HotelInfoQRScanActivity extends HotelInfoParentForLoadPartnerActivity {
    /**
     * SCAN is the request code that onActivityResult matches to pick out the scanner's answer.
     */
    static final int SCAN = 2;
    static final String SCANNER = "com.google.zxing.client.android.SCAN";
    static final String QR_URL = "https://api.example/rest/partner/qr/";
    public String scannedCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_qr_scan);
        try {
            // The mode extra asks the scanner for QR codes only.
            startActivityForResult(new Intent(SCANNER).putExtra("SCAN_MODE", "QR_CODE_MODE"), SCAN);
        } catch (ActivityNotFoundException e) {
            // When no app on the device handles the scan action, the screen closes after a toast.
            showToast(getString(R.string.no_scanner));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN) {
            return;
        }
        // A cancelled scan, or one with no data, closes the screen without a message.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        String text = data.getStringExtra("SCAN_RESULT");
        // Any text beginning with "http", "https" included, takes the link path and is never
        // looked up as a code.
        if (text.startsWith("http")) {
            offerHotel(getString(R.string.open_hotel_link), text, 0);
            return;
        }
        scannedCode = text;
        new Thread(() -> {
            // The code is URL-encoded into the path, so characters such as "/" or spaces stay
            // within one path segment. The request runs off the UI thread.
            ResponseHolder answer = HttpRequestHelper.sendHttpGetRequest(QR_URL + Uri.encode(text), QRResponseDataHolder.class);
            runOnUiThread(() -> {
                // Here a non-null response code marks a failed lookup; only a null one means the
                // holder carries the hotel.
                if (answer.getResponseCode() != null) {
                    showToast(getString(R.string.qr_code_unknown));
                    return;
                }
                QRResponseDataHolder hotel = (QRResponseDataHolder) answer.getResponse();
                offerHotel(getString(R.string.load_scanned_partner, hotel.name), hotel, 1);
            });
        }).start();
    }

    // Loads the hotel whose code was scanned
    public void openHotel(String hotelId, QRResponseDataHolder holder) {
        // This must be set before load, which reads partnerCityId when called.
        partnerCityId = holder.cityId;
        // the user confirmed the scanned hotel: it loads at once, as a confirmed link does
        AppData.getInstance().setSkipAskingAfterScan(true);
        load(new PartnerLoader(), new QRData(scannedCode, hotelId), "scan");
    }
}
