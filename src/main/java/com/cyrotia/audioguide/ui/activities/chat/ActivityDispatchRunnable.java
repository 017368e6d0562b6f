/*
 * Carries the arguments of a finished chat media download to the UI thread and passes them to one
 * of two static handlers, chosen by kind. MediaDownloadTask builds it and posts it with
 * runOnUiThread; the fields only hold the constructor values until run reads them.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

public final class ActivityDispatchRunnable implements Runnable {
    public final int kind;
    public final ChatCommonParentActivity activity;
    public final ProgressBar progressBar;
    public final String mediaType;
    public final Activity hostActivity;
    public final String filePath;
    public final View anchorView;
    public final String messageId;

    public ActivityDispatchRunnable(ChatCommonParentActivity activity, ProgressBar progressBar,
                                    String mediaType, Activity hostActivity, String filePath,
                                    View anchorView, String messageId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.progressBar = progressBar;
        this.mediaType = mediaType;
        this.hostActivity = hostActivity;
        this.filePath = filePath;
        this.anchorView = anchorView;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        // Kind 0 goes to CustomHolderMessagesActivity.onMediaDownloaded, and every other value
        // goes to MessagesHistoryActivity.handleItemClick. Each branch casts activity, so it must
        // be an instance of the matching class or run throws ClassCastException.
        switch (kind) {
            case 0:
                CustomHolderMessagesActivity.onMediaDownloaded(
                    (CustomHolderMessagesActivity) activity,
                    progressBar, mediaType, hostActivity, filePath, anchorView, messageId
                );
                break;
            default:
                MessagesHistoryActivity.handleItemClick(
                    (MessagesHistoryActivity) activity,
                    progressBar, mediaType, hostActivity, filePath, anchorView, messageId
                );
                break;
        }
    }
}
