/*
 * When the GPS dialog closes, stores the string "true" under "hideGPSDialog" if the dialog's check
 * box was ticked.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import app.prefs.PreferencesManager;

import com.cyrotia.audioguide.solothurn.R;

public final class GpsDialogDismissListener implements DialogInterface.OnDismissListener {

    public final Dialog dialog;

    public GpsDialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The check box is looked up in the dialog given at construction, not in the dismissed
        // interface. A layout without this id gives null, and then nothing is stored.
        final CheckBox hiddenCheckbox = dialog.findViewById(R.id.dialog_check_box);
        if (hiddenCheckbox != null && hiddenCheckbox.isChecked()) {
            // An unticked box never writes anything, so a value stored earlier stays.
            PreferencesManager.instance.setValue("hideGPSDialog", "true");
        }
    }
}
