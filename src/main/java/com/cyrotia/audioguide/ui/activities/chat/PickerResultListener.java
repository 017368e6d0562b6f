/*
 * Handles the video picker's result in two stages. First it copies the picked content into a
 * uniquely named file in mediaDir on the calling thread. It then posts a VideoAttachTask to a new
 * HandlerThread, which converts and sends the video. The copy must finish before the task is
 * posted, because the task is given the copied file rather than the content URI.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import log.Logger;

/**
 * The video the picker gave: copied next to the chat's media, then converted to mp4 and sent on
 * a thread of its own. Also the message menu taps of incoming text messages.
 */
public final class PickerResultListener extends MessageHolderListener implements ActivityResultCallback<ActivityResult> {
    public PickerResultListener(CustomHolderMessagesActivity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        // The random UUID plus the current millis makes the copied file, the thread and the task's
        // name distinct for each pick.
        String name = UUID.randomUUID().toString() + System.currentTimeMillis();
        File picked = new File(BaseChatActivity.mediaDir, name + "-picked");
        // Try-with-resources closes both streams even when the copy throws.
        try (InputStream in = activity.getContentResolver().openInputStream(result.getData().getData());
             OutputStream out = new FileOutputStream(picked)) {
            in.transferTo(out);
        } catch (Exception e) {
            // On any failure (including a stream that can't be opened), nothing is posted: a toast
            // is shown and no thread is started.
            Logger.error("CustomHolderMessagesActivity", "Exception!!!", e);
            AGActionBarActivity.showToast(activity.getString(R.string.something_went_wrong));
            return;
        }
        // A dedicated thread keeps the conversion off the main thread; the thread itself is handed
        // to the task.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        new Handler(thread.getLooper()).post(new VideoAttachTask(activity, name, picked, thread));
    }
}
