package app.callbacks;

import android.content.DialogInterface;

/** Dialog click listener that takes no action. */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * For places where a listener is required but a click should do nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
