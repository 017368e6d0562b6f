/*
 * Base activity for screens that offer to open a hotel, asking the user through a yes/no dialog.
 */
package app.callbacks;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import dialogs.DialogFactory;

/**
 * The base of the screens that open a hotel from a link or a scanned code.
 */
public class HotelMainActivity extends AGActionBarActivity {

    // Asks whether to open what was found: a hotel link (kind 0) or the hotel of a code (kind 1)
    public void offerHotel(String message, Object found, int kind) {
        // Yes goes to a HotelQrDialogListener that carries what was found and its kind. No uses
        // the shared hotel cancel listener.
        DialogFactory.DialogBuilder.INSTANCE.createDialog(this, null, message, getString(R.string.answer_yes),
                getString(R.string.answer_no), new HotelQrDialogListener(this, found, kind), SharedClickListener.hotelCancelListener,
                R.layout.alert_dialog).show();
    }
}
