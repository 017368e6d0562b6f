/*
 * Four shared instances, kinds 0 to 3, for the cancel and default buttons of web, chat and hotel
 * dialogs. Each kind returns without doing anything.
 */
package app.callbacks;

import android.content.DialogInterface;

final public class SharedClickListener implements DialogInterface.OnClickListener {
    /**
     * Created once at class load. The only state is the final kind, so one instance can serve many
     * dialogs.
     */
    public final static SharedClickListener webCancelListener     = new SharedClickListener(0);
    public final static SharedClickListener chatCancelListener    = new SharedClickListener(1);
    public final static SharedClickListener hotelCancelListener   = new SharedClickListener(2);
    public final static SharedClickListener hotelDefaultListener  = new SharedClickListener(3);

    final public int kind;

    public SharedClickListener(int kind) {
        this.kind = kind;
    }

    // Only closes the dialog; no further action is taken.
    @Override
    final public void onClick(DialogInterface dialog, int which) {
        // Kind 3 has no case of its own and goes to default, which also returns at once.
        switch (kind) {
            case 0: return;
            case 1: return;
            case 2: return;
            default: return;
        }
    }
}
