/*
 * Four shared instances, one for each kind from 0 to 3, let dialogs reuse a listener instead of
 * building a new one. Kinds 0, 1 and 2 have their own cases and any other kind goes to default,
 * but every branch returns at once.
 */
package app.callbacks;

import android.content.DialogInterface;

final public class ConstantClickListener implements DialogInterface.OnClickListener {
    /**
     * Built once at class load. The only state is the final kind, so one instance can serve any
     * number of dialogs.
     */
    public final static ConstantClickListener webCancelListener = new ConstantClickListener(0);
    public final static ConstantClickListener chatCancelListener = new ConstantClickListener(1);
    public final static ConstantClickListener hotelCancelListener = new ConstantClickListener(2);
    public final static ConstantClickListener sliderHelpListener = new ConstantClickListener(3);

    final public int kind;

    public ConstantClickListener(int kind) {
        this.kind = kind;
    }

    // Only closes the dialog; no further action is taken.
    @Override
    final public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                return;
        }
    }
}
