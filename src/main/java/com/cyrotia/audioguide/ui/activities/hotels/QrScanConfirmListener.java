/*
 * On confirm, pairs the scanned code with the hotel id from the QR response and sets the app-wide
 * skip-asking flag. It then starts a partner load on the start page with the source label scan.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;

/** Loads the partner data for the scanned QR code without asking again. */
public final class QrScanConfirmListener implements DialogInterface.OnClickListener {
    public final HotelInfoStartPageLoadPartnerActivity activity;
    public final String code;
    public final QRResponseDataHolder holder;

    public QrScanConfirmListener(HotelInfoStartPageLoadPartnerActivity activity, String code, QRResponseDataHolder holder) {
        this.activity = activity;
        this.code = code;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QRData qrData = new QRData(code, holder.hotelId);
        // Set in AppData before load is called, so anything that reads the flag during the load
        // sees true.
        AppData.getInstance().setSkipAskingAfterScan(true);
        activity.load(new HotelInfoParentForLoadPartnerActivity.PartnerLoader(), qrData, "scan");
    }
}
