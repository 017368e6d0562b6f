/*
 * Glide callback for an image sent into the chat. When the bitmap is ready it copies it and saves
 * a resized version under fileName. It then builds an IMAGE entry, adds it to the list only when
 * AppUtils.backgroundCount is zero, and sends it when the network is available. Any failure shows
 * the exception message in a toast, is logged, and removes the media saved under that name. Both
 * callbacks hide the spinner on the UI thread, stop the worker thread and return false, so Glide
 * still passes the result on to its target.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import log.Logger;
import network.NetworkUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public final class BitmapLoadListener implements RequestListener {

    public final String fileName;
    public final HandlerThread workerThread;

    public final CustomHolderMessagesActivity activity;

    /**
     * Static helper used from both callbacks. spinnerLayout is null-checked, and invalidate asks
     * for a redraw after hiding.
     */
    public static void hideSpinner(BitmapLoadListener listener) {
        if (listener.activity.spinnerLayout != null) {
            listener.activity.spinnerLayout.setVisibility(View.GONE);
            listener.activity.spinnerLayout.invalidate();
        }
    }

    @Override
    public final boolean onResourceReady(Object res, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The listener is a raw RequestListener, so the resource arrives as Object and is cast
        // here.
        Bitmap bitmap = (Bitmap) res;
        try {
            // The copy keeps the same config and mutability, so the bitmap Glide handed over is
            // not the one that gets saved.
            bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            CustomHolderMessagesActivity.saveResizedImage(activity, bitmap, fileName);
            // Images carry duration 0; only audio passes a real one.
            ChatEntry message = activity.createChatMessage(fileName, "IMAGE", ".jpg", 0);
            boolean roomOpen = AppUtils.backgroundCount.get() == 0;
            if (roomOpen) {
                activity.runOnUiThread(() -> activity.addMessageToList(message));
            }
            if (NetworkUtils.isNetworkAvailable()) {
                ArrayList<ChatEntry> messagesToSend = new ArrayList<>();
                messagesToSend.add(message);
                activity.sendMessagesToServer(messagesToSend);
            }
        } catch (Exception x) {
            activity.runOnUiThread(() -> Toast.makeText(activity, x.getMessage(), Toast.LENGTH_SHORT).show());
            Logger.error(
                    "CustomHolderMessagesActivity",
                    "Exception!!!",
                    x
            );
            // Deletes whatever was saved under this name, so a failed send leaves no stray media
            // behind.
            CustomHolderMessagesActivity.deleteMediaFiles(activity, fileName);
        } finally {
            // The spinner is a view and is hidden on the UI thread. The worker thread is stopped
            // here on success and on failure alike.
            activity.runOnUiThread(() -> hideSpinner(this));
            workerThread.quitSafely();
        }
        // False lets Glide go on to call its target as usual.
        return false;
    }

    public BitmapLoadListener(CustomHolderMessagesActivity activity, HandlerThread workerThread, String fileName) {
        super();
        this.activity = activity;
        this.workerThread = workerThread;
        this.fileName = fileName;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // On a failed load no entry is built and the user sees no message; only the spinner is
        // hidden.
        Logger.error(
                "CustomHolderMessagesActivity",
                "Exception!!!",
                e
        );
        activity.runOnUiThread(() -> hideSpinner(this));
        workerThread.quitSafely();
        return false;
    }
}
