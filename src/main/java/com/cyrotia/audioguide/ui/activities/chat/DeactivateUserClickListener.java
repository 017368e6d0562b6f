/*
 * Applies a member-status change in the open room of a CustomHolderMessagesActivity. The dialog
 * click always uses status 4, while the static helper takes any status and may be called directly.
 * The change is written to the local ChatDB first and pushed with a sync only when a network is
 * present.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import log.Logger;
import network.NetworkUtils;

/**
 * The room's owner stops a member from writing in the room (member status 4), sent with the next
 * sync.
 */
public final class DeactivateUserClickListener implements DialogInterface.OnClickListener {
    public final CustomHolderMessagesActivity activity;
    public final String userId;

    public DeactivateUserClickListener(CustomHolderMessagesActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button wired to this listener deactivates the
        // member.
        setMemberStatus(activity, userId, 4);
    }

    // Writes the member's status in the open room and syncs it when online
    public static void setMemberStatus(CustomHolderMessagesActivity activity, String userId, long status) {
        try {
            // Local write first; with no network the status stays only in the database until a
            // later sync sends it.
            activity.chatDb.setRoomUserStatus(activity.chatRoom.id, userId, null, status, "false");
            if (NetworkUtils.isNetworkAvailable()) {
                ChatCommonParentActivity.syncChats();
            }
        } catch (Exception e) {
            // Any failure, in the write or in the sync, is logged and shown as a generic toast
            // rather than thrown.
            Logger.error("CustomHolderMessagesActivity", "Exception!!!", e);
            AGActionBarActivity.showToast(activity.getString(R.string.something_went_wrong));
        }
    }
}
