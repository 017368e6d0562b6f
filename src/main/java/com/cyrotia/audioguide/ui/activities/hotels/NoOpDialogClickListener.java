/*
 * Dialog click listener that does nothing for any button. Two shared instances, with codes 0 and
 * 1, are offered for positive and negative buttons.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

/**
 * A "Do Nothing" click listener.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * The only state is a final code, so these shared instances can be reused across dialogs.
     */
    public static final NoOpDialogClickListener positive = new NoOpDialogClickListener(0);
    public static final NoOpDialogClickListener negative = new NoOpDialogClickListener(1);

    public final int code;

    public NoOpDialogClickListener(int code) {
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (code) {
            case 0:
                // do nothing
                break;
            default:
                // do nothing
                break;
        }
    }
}
