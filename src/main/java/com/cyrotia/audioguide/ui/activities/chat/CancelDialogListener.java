/*
 * Dialog button listener with an empty handler, so a click has no effect beyond the dialog's own
 * dismissal.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
