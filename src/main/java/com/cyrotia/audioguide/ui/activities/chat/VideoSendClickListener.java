package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.view.View;

import app.prefs.PreferencesManager;

public final class VideoSendClickListener implements DialogInterface.OnClickListener {

    public final String fileName, mediaUrl;
    public final View anchorView;

    public final CustomHolderMessagesActivity activity;

    public VideoSendClickListener(CustomHolderMessagesActivity activityMessages, View viewAnchor, String fileNameStr, String str2) {
        super();

        activity = activityMessages;
        anchorView = viewAnchor;
        fileName = fileNameStr;
        mediaUrl = str2;
    }

    /**
     * Starts the VIDEO download for this room, passing the room status and the key stored under
     * the room id in the "cipherKeys" map.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CustomHolderMessagesActivity.downloadMedia(
                activity,
                anchorView,
                fileName,
                mediaUrl,
                activity.chatRoom.status,
                PreferencesManager.instance.getStringMap("cipherKeys").get(
                        activity.chatRoom.roomId
                ),
                "VIDEO");
    }
}
