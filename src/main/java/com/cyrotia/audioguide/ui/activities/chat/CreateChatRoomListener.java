/*
 * Handles the dialog button that creates a new private chat room owned by the current user. It
 * gets a key pair, builds a ChatRoom with the first key as its public key, and inserts it with the
 * second key into the chat database. On success the second key is saved in the cipherKeys
 * preference map under the new room id and the messages activity opens for that room; on failure a
 * toast is shown and any inserted rows are removed.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import app.prefs.PreferencesManager;
import log.Logger;

public final class CreateChatRoomListener implements DialogInterface.OnClickListener {

    public final ChatStartActivity activity;

    public CreateChatRoomListener(ChatStartActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Map<String, String> cipherKeys = PreferencesManager.instance.getStringMap("cipherKeys");
        ChatRoom newRoom = null;
        try {
            String[] keys = AppUtils.getChatKeyPair();
            // Anything but a two-element array, null included, counts as a failed key generation
            // and only shows a toast.
            if (keys != null && keys.length == 2) {
                long timestamp = System.currentTimeMillis();
                String roomId = UUID.randomUUID().toString();
                // The creator is the only participant at first.
                HashSet<String> participants = new HashSet<String>();
                participants.add(activity.currentUser.id);
                newRoom = new ChatRoom();
                newRoom.id = roomId;
                newRoom.name = "";
                newRoom.publicFlag = "false";
                newRoom.roomType = 2;
                newRoom.createdAt = timestamp;
                newRoom.ownerId = activity.currentUser.id;
                newRoom.hotelId = activity.originId;
                newRoom.removedFlag = "false";

                newRoom.unreadCount = 0;

                newRoom.publicKey = keys[0];

                int inserted = activity.chatDB.insertChatRoomByMyOwn(newRoom, participants, keys[1]);
                // A return of 0 means the insert failed; the room id is deleted so a partial
                // insert leaves no rows behind.
                if (inserted == 0) {
                    AGActionBarActivity.showToast(activity.getResources().getString(R.string.something_went_wrong));
                    //if something went wrong, remove each inserted row
                    activity.chatDB.deleteRoom(newRoom.id);
                } else {
                    cipherKeys.put(roomId, keys[1]);
                    PreferencesManager.instance.putStringMap(cipherKeys, "cipherKeys");

                    Intent chatIntent = new Intent(activity.context, CustomHolderMessagesActivity.class);
                    chatIntent.putExtra("roomId", roomId);
                    activity.startActivity(chatIntent);

                }
            } else {
                AGActionBarActivity.showToast(activity.getString(R.string.error_try_again));
            }
        } catch (Exception ex) {
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.something_went_wrong));
            Logger.error("ChatStartActivity","Exception!!!", ex);
            //if something went wrong, remove each inserted row
            if (newRoom != null) activity.chatDB.deleteRoom(newRoom.id);
        }
    }
}
