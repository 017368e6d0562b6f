/*
 * Serves two roles chosen by kind. Kind 0 receives the image picker's result and hands the picked
 * image to Glide as a bitmap. Loading happens off the main thread, and a fresh HandlerThread is
 * passed to BitmapLoadListener for the next steps. Kind 1 only inherits the avatar and menu taps.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.os.HandlerThread;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.bumptech.glide.Glide;

import java.util.UUID;

/**
 * Kind 0: the image the picker gave, resized and sent. Kind 1: the message menu taps of outgoing
 * images.
 */
public final class ImageMenuClickListener extends MessageHolderListener implements ActivityResultCallback<ActivityResult> {
    public final int kind;

    public ImageMenuClickListener(CustomHolderMessagesActivity activity, int kind) {
        super(activity);
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Kind 1 instances ignore results, as do cancelled picks and results without data.
        if (kind != 0 || result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        // The random UUID plus the current millis gives each pick a distinct name; it names the
        // thread and goes on to BitmapLoadListener.
        String name = UUID.randomUUID().toString() + System.currentTimeMillis();
        HandlerThread thread = new HandlerThread(name);
        // Started before the load, so the thread's looper is ready when the listener receives it.
        thread.start();
        activity.spinnerLayout.setVisibility(View.VISIBLE);
        // Glide.with(activity) ties the load to this screen's lifecycle.
        Glide.with(activity).asBitmap().load(result.getData().getData()).listener(new BitmapLoadListener(activity, thread, name)).submit();
    }
}
