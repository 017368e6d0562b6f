package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;

/**
 * Empty click handler: pressing the button runs no extra work.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
