package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.view.View;

import app.prefs.PreferencesManager;

public final class VideoSendClickListener implements DialogInterface.OnClickListener {

    public final String fileName, mediaUrl;
    public final View anchorView;

    public final CustomHolderMessagesActivity activity;
    public final MessagesHistoryActivity historyActivity;
    public final ChatMessage holder;
    public final String mediaId;
    public final String mediaPath;

    public VideoSendClickListener(MessagesHistoryActivity activity, ChatMessage holder,
                                  View anchorView, String mediaId, String mediaPath) {
        this.historyActivity = activity;
        this.fileName = null;
        this.mediaUrl = null;
        this.activity = null;
        this.holder = holder;
        this.anchorView = anchorView;
        this.mediaId = mediaId;
        this.mediaPath = mediaPath;
    }


    public VideoSendClickListener(CustomHolderMessagesActivity activityMessages, View viewAnchor, String fileNameStr, String str2) {
        super();

        activity = activityMessages;
        anchorView = viewAnchor;
        fileName = fileNameStr;
        mediaUrl = str2;
        historyActivity = null;
        holder = null;
        mediaId = null;
        mediaPath = null;
    }

    /**
     * Starts the VIDEO download for this room, passing the room's public key and the key stored under
     * the room id in the "cipherKeys" map.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (historyActivity != null) {
            String roomHash = holder.chatRoom.publicKey;
            // The key map is indexed by room id, not by room hash. An absent entry gives a null key.
            String key = (String) PreferencesManager.instance.getStringMap("cipherKeys")
                .get(holder.chatRoom.id);
            MessagesHistoryActivity.startDownload(historyActivity, anchorView, mediaId, mediaPath, roomHash, key, "VIDEO");
            return;
        }
        CustomHolderMessagesActivity.downloadMedia(
                activity,
                anchorView,
                fileName,
                mediaUrl,
                activity.chatRoom.publicKey,
                PreferencesManager.instance.getStringMap("cipherKeys").get(
                        activity.chatRoom.id
                ),
                "VIDEO");
    }
}
