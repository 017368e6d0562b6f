/*
 * Dialog button listener whose click handler is empty, so the click only leads to the dialog's own
 * dismissal.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
