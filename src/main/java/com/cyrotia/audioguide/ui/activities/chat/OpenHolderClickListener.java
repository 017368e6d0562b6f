/*
 * Dialog button listener that opens the chat message screen for one room. It starts
 * CustomHolderMessagesActivity with the room id passed as the "roomId" extra.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.content.Intent;

public final class OpenHolderClickListener implements DialogInterface.OnClickListener {

    public final ChatCommonParentActivity activity;
    public final String roomId;

    public OpenHolderClickListener(ChatCommonParentActivity activity, String roomId) {
        super();

        this.activity = activity;
        this.roomId = roomId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The intent is built on the activity's context field but started by the activity itself.
        Intent intent = new Intent(activity.context, CustomHolderMessagesActivity.class);
        intent.putExtra("roomId", roomId);
        activity.startActivity(intent);
    }
}
