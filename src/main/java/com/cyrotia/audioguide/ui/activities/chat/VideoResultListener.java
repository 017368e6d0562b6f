/*
 * Handles the video recorder screen's result. On success it sends the recorded file by name
 * through the activity. The name is read from the static pendingCaptureName, which must still hold
 * the name used when recording started.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * The video the recorder screen wrote (mediaDir/<capture name>.mp4), sent. Also the avatar and
 * message menu taps of incoming PDF messages and the menu taps of own video messages.
 */
public final class VideoResultListener extends MessageHolderListener implements ActivityResultCallback<ActivityResult> {
    public VideoResultListener(CustomHolderMessagesActivity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        String name = CustomHolderMessagesActivity.pendingCaptureName;
        // A cancelled recording or a missing name sends nothing.
        if (result.getResultCode() == Activity.RESULT_OK && name != null) {
            activity.sendVideoFile(name);
        }
    }
}
