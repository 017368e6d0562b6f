/*
 * Dialog button listener that asks for the microphone permission and opens the sound recorder once
 * it is granted. A denial does nothing.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.Manifest;
import android.content.DialogInterface;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;

public final class RecordAudioPermissionClickListener implements DialogInterface.OnClickListener {

    public final CustomHolderMessagesActivity activity;

    public RecordAudioPermissionClickListener(CustomHolderMessagesActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The request goes through the activity's helper, which answers through the listener. On
        // this path the recorder opens only from onPermissionsGranted.
        activity.requestPermissionsWithListener(
                new String[]{Manifest.permission.RECORD_AUDIO},
                new PermissionRequestListener() {

                    @Override
                    public final void onPermissionsGranted() {
                        activity.showSoundRecorder();
                    }

                    // A denial leaves things as they were: there is no message and no new request.
                    @Override
                    public final void onPermissionsDenied() {

                    }
                }
        );
    }
}
