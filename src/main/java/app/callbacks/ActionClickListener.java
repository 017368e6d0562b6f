/*
 * Dialog button handler whose action is fixed by the kind given at construction and applied to the
 * stored activity. Kind 0 treats the activity as a WebActivity2, opens the hotel partners history
 * screen and closes the current screen without a transition. Every other kind treats it as a chat
 * screen: it writes status 1 with "false" for the current room, refreshes the status display with
 * false, and starts a chat sync when the network is up. The index of the clicked button is never
 * read.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.audioguide.ui.activities.chat.ChatCommonParentActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;

import log.Logger;
import network.NetworkUtils;

final public class ActionClickListener implements DialogInterface.OnClickListener {
    final public AGActionBarActivity activity;
    final public int kind;

    public ActionClickListener(AGActionBarActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // The cast throws ClassCastException if a kind-0 listener was built with any other
                // activity type, and nothing here catches it.
                WebActivity2 webActivity = (WebActivity2) activity;
                webActivity.startActivity(
                    new Intent(AGApplication.appContext, HotelInfoPartnersHistoryActivity.class));
                webActivity.finish();
                // Called after finish so the closing screen leaves with no animation; 0 for both
                // arguments means no enter and no exit animation.
                webActivity.overridePendingTransition(0, 0);
                return;
            default:
                // Every kind other than 0 reaches this cast, so the activity must be a
                // CustomHolderMessagesActivity for all of them.
                CustomHolderMessagesActivity chatActivity = (CustomHolderMessagesActivity) activity;
                try {
                    //change state in model
                    chatActivity.chatDb.changeChatRoomStatus(chatActivity.chatRoom.id, 1L, "false");
                    //update UI
                    chatActivity.updateRoomStatusUi(false);
                    //sync if network is available
                    if (NetworkUtils.isNetworkAvailable()) {
                        ChatCommonParentActivity.syncChats();
                    }
                } catch (Exception e) {
                    // A failure in the database write, the UI update or the sync start is logged
                    // and shown as a generic toast, and any step that already ran is left as it
                    // is.
                    Logger.error("CustomHolderMessagesActivity", "Exception!!!", e);
                    AGActionBarActivity.showToast(
                            chatActivity.getResources().getString(R.string.something_went_wrong));
                }

        }
    }
}
