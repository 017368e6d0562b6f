/*
 * Two shared instances, cancel as kind 0 and OK as kind 1, let a hotel entry dialog attach
 * listeners without creating new ones.
 */
package app.callbacks;

import android.content.DialogInterface;

final public class HotelEnterDialogListener implements DialogInterface.OnClickListener {
    public final static HotelEnterDialogListener cancelListener = new HotelEnterDialogListener(0);
    public final static HotelEnterDialogListener okListener = new HotelEnterDialogListener(1);

    final public int kind;

    public HotelEnterDialogListener(int kind) {
        this.kind = kind;
    }

    // Only closes the dialog; no further action is taken.
    @Override
    final public void onClick(DialogInterface dialog, int which) {
        // Kind 0 has its own case and every other kind goes to default, but both branches return
        // without touching the dialog.
        switch (kind) {
            case 0:
                return;
            default:
                return;
        }
    }
}
