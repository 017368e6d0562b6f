/*
 * Maps a fixed action index to a dialog button click. The shared constants cover indices 0 to 4,
 * and each click switches on the index stored at construction.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

/** Dialog button actions selected by index; only index 0 dismisses the dialog. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    /**
     * The call dialog uses this constant for its cancel button, so that button closes the dialog.
     */
    public static final DialogButtonListener NOOP_BUTTON = new DialogButtonListener(0);
    public static final DialogButtonListener QUESTIONS_BUTTON = new DialogButtonListener(1);
    public static final DialogButtonListener CHAT_BUTTON = new DialogButtonListener(2);
    public static final DialogButtonListener HOTEL_BUTTON = new DialogButtonListener(3);
    public static final DialogButtonListener INFO_BUTTON = new DialogButtonListener(4);

    /**
     * Set once at construction. Indices other than 0 reach a branch that does not act on the
     * dialog.
     */
    public final int actionIndex;

    public DialogButtonListener(int index) { this.actionIndex = index; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (actionIndex) {
            case 0:
                // Closes the dialog whose button was clicked.
                dialog.dismiss();
                break;
            case 1:
                break;
            case 2:
                String str = CustomHolderMessagesActivity.pendingCaptureName;
                break;
            case 3:
                break;
            default:
                break;
        }
    }
}
