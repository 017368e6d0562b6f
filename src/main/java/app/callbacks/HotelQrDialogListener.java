/*
 * Dialog button handler for hotel choices, where the type of data depends on kind. Kind 0 reads
 * data as a hotel link: it sets the main page's splash flag, starts the hotel start page with the
 * link as intent data, and finishes the parent together with the activities below it that share
 * its affinity. Any other kind reads data as a QR response and asks the parent, which must then be
 * a QR scan activity, to open that hotel.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoQRScanActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import storage.FileStorage;

final public class HotelQrDialogListener implements DialogInterface.OnClickListener {
    final public HotelMainActivity parent;
    final public Object data;
    final public int kind;

    public HotelQrDialogListener(HotelMainActivity parent, Object data, int kind) {
        this.kind = kind;
        this.parent = parent;
        this.data = data;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                String hotelLinkFromCity = (String) data;
                AppData.getInstance().setSplashForMainPage(true);
                Intent startHotel = new Intent(
                        parent, HotelInfoStartPageActivity.class);
                startHotel.setData(FileStorage.getUri(hotelLinkFromCity));
                parent.startActivity(startHotel);
                // finishAffinity also finishes the activities below the parent in the same task
                // that share its affinity, so Back from the hotel start page does not return to
                // them.
                parent.finishAffinity();
                return;
            default:
                HotelInfoQRScanActivity qrScanActivity = (HotelInfoQRScanActivity) parent;
                // The same data object is cast twice: once to read hotelId, and once to pass the
                // whole response along.
                qrScanActivity.openHotel(((QRResponseDataHolder) data).hotelId, ((QRResponseDataHolder) data));

        }
    }
}
