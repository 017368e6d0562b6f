/*
 * Glide callback for an image taken from a file at filePath. Unlike BitmapLoadListener, it saves
 * the delivered bitmap without copying it and reports failure through showSendError. After saving,
 * listing and sending, it deletes the file at filePath. On any error the media saved under
 * fileName is removed. Both callbacks hide the spinner on the UI thread, stop the worker thread
 * and return false.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import log.Logger;
import network.NetworkUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

public final class ImageLoadListener implements RequestListener {

    /**
     * filePath names the file deleted after a successful save; fileName names the saved media and
     * the chat entry.
     */
    public final String filePath, fileName;
    public final HandlerThread workerThread;

    public final CustomHolderMessagesActivity activity;

    /**
     * Called from both callbacks through runOnUiThread, since it changes a view; a missing
     * spinnerLayout is skipped.
     */
    public static void hideSpinner(ImageLoadListener listener) {
        if (listener.activity.spinnerLayout != null) {
            listener.activity.spinnerLayout.setVisibility(View.GONE);
            listener.activity.spinnerLayout.invalidate();
        }
    }

    @Override
    public final boolean onResourceReady(Object res, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = (Bitmap) res;
        try {
            // The bitmap is saved as Glide delivered it, with no copy first.
            CustomHolderMessagesActivity.saveResizedImage(activity, bitmap, fileName);
            ChatEntry message = activity.createChatMessage(fileName, "IMAGE", ".jpg", 0);
            // The entry is added to the visible list only when AppUtils.backgroundCount reads
            // zero.
            boolean roomOpen = AppUtils.backgroundCount.get() == 0;
            if (roomOpen) {
                activity.runOnUiThread(
                        () -> activity.addMessageToList(message)
                );
            }
            if (NetworkUtils.isNetworkAvailable()) {
                ArrayList<ChatEntry> messagesToSend = new ArrayList<>();
                messagesToSend.add(message);
                activity.sendMessagesToServer(messagesToSend);
            }
            // The delete has its own try, so a failed delete cannot reach the outer catch. That
            // catch would show a send error and remove the media that was already saved and sent.
            try {
                new File(filePath).delete();
            } catch (Exception ignored) {
            }
        } catch (Exception x) {
            activity.runOnUiThread(
                    () -> activity.showSendError());
            Logger.error(
                    "CustomHolderMessagesActivity",
                    "Exception!!!",
                    x
            );
            // Removes the media saved under fileName; the file at filePath is left in place on
            // this path.
            CustomHolderMessagesActivity.deleteMediaFiles(activity, fileName);
        } finally {
            // Runs on success and on failure, and the worker thread is quit in every case.
            activity.runOnUiThread(
                    () -> hideSpinner(this));
            workerThread.quitSafely();
        }
        return false;
    }

    public ImageLoadListener(CustomHolderMessagesActivity activity,
                      HandlerThread workerThread,
                      String fileName,
                      String filePath) {
        super();
        this.activity = activity;
        this.workerThread = workerThread;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // No entry is built and no error is shown to the user, and the file at filePath is kept.
        Logger.error(
                "CustomHolderMessagesActivity",
                "Exception!!!",
                e
        );
        activity.runOnUiThread(
                () -> hideSpinner(this));
        workerThread.quitSafely();
        return false;
    }
}
