/*
 * Serves two roles chosen by kind. Kind 0 handles the camera's result. It finds the photo through
 * the static pendingCaptureName, loads the original JPEG with Glide as a bitmap, and hands it, the
 * capture name and a fresh HandlerThread to ImageLoadListener for resizing and sending. Kinds 1
 * and 2 only inherit the menu taps.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.os.HandlerThread;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Kind 0: the camera's photo (mediaDir/<capture name>-original.jpg), resized and sent as an
 * image. Kinds 1 and 2: the message menu taps of outgoing voice and text messages.
 */
public final class MessageMenuClickListener extends MessageHolderListener implements ActivityResultCallback<ActivityResult> {
    public final int kind;

    public MessageMenuClickListener(CustomHolderMessagesActivity activity, int kind) {
        super(activity);
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Static, so the capture name must be set before the camera is started; if it is null,
        // there is no pending photo.
        String name = CustomHolderMessagesActivity.pendingCaptureName;
        if (kind != 0 || result.getResultCode() != Activity.RESULT_OK || name == null) {
            return;
        }
        // Must match the path the camera was told to write, or the load finds no file.
        String original = BaseChatActivity.mediaDir + File.separator + name + "-original.jpg";
        // Named after the capture, so each photo gets its own thread, which goes to the listener.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        activity.spinnerLayout.setVisibility(View.VISIBLE);
        // not tied to the screen: the listener recycles the bitmap, which the screen's end would release again
        Glide.with(activity.getApplicationContext()).asBitmap().load(original).listener(new ImageLoadListener(activity, thread, name, original)).submit();
    }
}
