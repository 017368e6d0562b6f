package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.view.View;

import app.prefs.PreferencesManager;

/**
 * Starts a "VIDEO" download using the room's stored cipher key.
 */
public final class VideoSendClickListener implements DialogInterface.OnClickListener {
    public final MessagesHistoryActivity activity;
    public final ChatMessage holder;
    public final View anchorView;
    public final String mediaId;
    public final String mediaPath;

    public VideoSendClickListener(MessagesHistoryActivity activity, ChatMessage holder,
                                  View anchorView, String mediaId, String mediaPath) {
        this.activity = activity;
        this.holder = holder;
        this.anchorView = anchorView;
        this.mediaId = mediaId;
        this.mediaPath = mediaPath;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String roomHash = holder.chatRoom.hash;
        // The key map is indexed by room id, not by room hash. An absent entry gives a null key.
        String key = (String) PreferencesManager.instance.getStringMap("cipherKeys")
            .get(holder.chatRoom.id);
        MessagesHistoryActivity.startDownload(activity, anchorView, mediaId, mediaPath, roomHash, key, "VIDEO");
    }
}
