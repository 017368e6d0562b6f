/*
 * Shared dialog button listeners whose behaviour is picked by an index fixed at construction. The
 * four constants cover indexes 0 to 3, so callers reuse them instead of making new listeners. Only
 * index 2 acts on the dialog, by dismissing it, and the other indexes leave the dialog open.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

/** Dialog button actions selected by index; only index 2 dismisses the dialog. */
public final class SharedDialogActionListener implements DialogInterface.OnClickListener {

    public static final SharedDialogActionListener NOOP_ACTION = new SharedDialogActionListener(0);
    public static final SharedDialogActionListener CHAT_ACTION = new SharedDialogActionListener(1);
    public static final SharedDialogActionListener HOTEL_ACTION = new SharedDialogActionListener(2);
    public static final SharedDialogActionListener DEFAULT_ACTION = new SharedDialogActionListener(3);

    /**
     * Fixed at construction. The shared constants cover 0 to 3, and any index other than 0, 1 or 2
     * takes the default branch.
     */
    public final int actionIndex;

    public SharedDialogActionListener(int index) { this.actionIndex = index; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument, the button pressed, is ignored and only actionIndex decides. For
        // example, HOTEL_ACTION dismisses the dialog on whichever button it is bound to.
        switch (actionIndex) {
            case 0: {
                break;
            }
            case 1: {
                String value = CustomHolderMessagesActivity.pendingCaptureName;
                break;
            }
            case 2: {
                // Only this branch dismisses the dialog; the other branches leave it as it is.
                dialog.dismiss();
                break;
            }
            default: {
                break;
            }
        }
    }
}
