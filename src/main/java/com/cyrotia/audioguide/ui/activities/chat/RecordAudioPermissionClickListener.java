package com.cyrotia.audioguide.ui.activities.chat;

import android.Manifest;
import android.content.DialogInterface;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;

public final class RecordAudioPermissionClickListener implements DialogInterface.OnClickListener {

    public final CustomHolderMessagesActivity activity;

    public RecordAudioPermissionClickListener(CustomHolderMessagesActivity customHolderMessagesActivity) {
        super();
        activity = customHolderMessagesActivity;
    }

    /**
     * Requests RECORD_AUDIO and opens the sound recorder only once it is granted. A denial does
     * nothing.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.requestPermissionsWithListener(
                new String[]{Manifest.permission.RECORD_AUDIO},
                new PermissionRequestListener() {

                    @Override
                    public final void onPermissionsGranted() {
                        final CustomHolderMessagesActivity activityMessages = activity;
                        activityMessages.showSoundRecorder();
                    }

                    @Override
                    public final void onPermissionsDenied() {

                    }
                }
        );
    }
}
