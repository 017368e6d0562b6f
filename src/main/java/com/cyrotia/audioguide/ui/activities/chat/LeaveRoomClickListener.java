/*
 * On a dialog click, writes the current user's room status to the chat database and, when that
 * user owns the room, the room's status too. It then opens ChatStartActivity, finishes this screen
 * and syncs chats if a network is available.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import log.Logger;
import network.NetworkUtils;

public final class LeaveRoomClickListener implements DialogInterface.OnClickListener {
    public final CustomHolderMessagesActivity activity;
    public final int action;

    public LeaveRoomClickListener(CustomHolderMessagesActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Only the owner changes the whole room's status, and action 2 skips that even for the
            // owner; a null ownerId throws here and lands in the catch.
            if (activity.chatRoom.ownerId.equals(activity.currentUser.id)) {
                if (action != 2) {
                    activity.chatDb.changeChatRoomStatus(activity.chatRoom.id, 1L, "false");
                }
            }

            activity.chatDb.setRoomUserStatus(
                    activity.chatRoom.id,
                    activity.currentUser.id,
                    System.currentTimeMillis(),
                    1L,
                    "false"
            );

            activity.startActivity(new Intent(activity.hostActivity, ChatStartActivity.class));
            activity.finish();

            if (NetworkUtils.isNetworkAvailable()) {
                ChatCommonParentActivity.syncChats();
            }

        } catch (Exception e) {
            // A failure in the database writes happens before navigation, so the user stays on
            // this screen and sees the toast.
            Logger.error(CustomHolderMessagesActivity.class.getSimpleName(), "Exception!!!", e);
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.something_went_wrong));
        }
    }
}
