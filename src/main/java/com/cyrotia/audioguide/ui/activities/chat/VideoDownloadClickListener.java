/*
 * Starts the download of a video message when a dialog button is tapped. It works from one of two
 * screens, and which constructor built the listener decides the path. The history screen is served
 * through MessagesHistoryActivity.startDownload, and the live chat room through
 * CustomHolderMessagesActivity.downloadMedia. Both pass the room's public key and the key stored
 * for that room.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.view.View;

import app.prefs.PreferencesManager;

public final class VideoDownloadClickListener implements DialogInterface.OnClickListener {

    /**
     * Set only by the live-room constructor; null in the history case.
     */
    public final String fileName, mediaId;
    public final View anchorView;

    /**
     * Exactly one of activity and historyActivity is non-null, and onClick branches on
     * historyActivity.
     */
    public final CustomHolderMessagesActivity activity;
    public final MessagesHistoryActivity historyActivity;
    /**
     * In the history case the holder supplies the room, and with it the public key and the room id
     * used for the key lookup.
     */
    public final ChatMessage holder;
    public final String filePath;
    public final String messageId;

    /**
     * The history-screen form: holder must be non-null, or onClick fails when it reads
     * holder.chatRoom.
     */
    public VideoDownloadClickListener(MessagesHistoryActivity historyActivity, ChatMessage holder,
                                      View anchorView, String filePath, String messageId) {
        this.historyActivity = historyActivity;
        this.fileName = null;
        this.mediaId = null;
        this.activity = null;
        this.holder = holder;
        this.anchorView = anchorView;
        this.filePath = filePath;
        this.messageId = messageId;
    }


    /**
     * The live-room form: the room is read from activity.chatRoom when the button is tapped, not
     * when the listener is built.
     */
    public VideoDownloadClickListener(CustomHolderMessagesActivity activity, View anchorView, String fileName, String mediaId) {
        super();

        this.activity = activity;
        this.anchorView = anchorView;
        this.fileName = fileName;
        this.mediaId = mediaId;
        historyActivity = null;
        holder = null;
        filePath = null;
        messageId = null;
    }

    /**
     * Starts the VIDEO download for this room, passing the room's public key and the key stored under
     * the room id in the "cipherKeys" map.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A non-null history screen selects the history path; otherwise activity is required.
        if (historyActivity != null) {
            String publicKey = holder.chatRoom.publicKey;
            // The key map is indexed by room id, not by public key. An absent entry gives a null key.
            String key = PreferencesManager.instance.getStringMap("cipherKeys")
                .get(holder.chatRoom.id);
            MessagesHistoryActivity.startDownload(historyActivity, anchorView, filePath, messageId, publicKey, key, "VIDEO");
            return;
        }
        // The live-room path uses the message's file name and media id instead of a file path and
        // message id.
        CustomHolderMessagesActivity.downloadMedia(
                activity,
                anchorView,
                fileName,
                mediaId,
                activity.chatRoom.publicKey,
                PreferencesManager.instance.getStringMap("cipherKeys").get(
                        activity.chatRoom.id
                ),
                "VIDEO");
    }
}
