/*
 * Dialog button handler that does one of three things by kind. Kind 0 opens the store listing for
 * the Google Translate app through a market URI. Kind 1 sets the current chat room to status 0
 * with "false", refreshes the status display with true, and syncs chats when online. Any other
 * kind forwards the dialog and the pressed button to the green launch page's static handler. The
 * chat branch matches ActionClickListener's, except that it writes status 0 and refreshes with
 * true.
 */
package app.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatCommonParentActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.green.GreenLaunchPageActivity;

import log.Logger;
import network.NetworkUtils;

final public class DialogActionListener implements DialogInterface.OnClickListener {
    final public Activity activity;
    final public int kind;

    public DialogActionListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                Uri uri = Uri.parse(
                    "market://details?id=com.google.android.apps.translate");
                // If no installed app handles market: URIs, startActivity throws
                // ActivityNotFoundException, and nothing here catches it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            case 1:
                // This cast requires a CustomHolderMessagesActivity whenever kind is 1.
                CustomHolderMessagesActivity chatActivity = (CustomHolderMessagesActivity) activity;
                try {
                    //change state in model
                    chatActivity.chatDb.changeChatRoomStatus(chatActivity.chatRoom.id, 0L, "false");
                    //update UI
                    chatActivity.updateRoomStatusUi(true);

                    //sync if network is available
                    if (NetworkUtils.isNetworkAvailable()) {
                        ChatCommonParentActivity.syncChats();
                    }
                } catch (Exception e) {
                    Logger.error("CustomHolderMessagesActivity", "Exception!!!", e);
                    AGActionBarActivity.showToast(
                        chatActivity.getResources().getString(R.string.something_went_wrong));
                }
                return;
            default:
                // This is the only branch that passes which on, so the green launch page decides
                // what each button means. The cast requires that activity for every kind other
                // than 0 and 1.
                GreenLaunchPageActivity.onDialogClick((GreenLaunchPageActivity) activity, dialog, which);
        }
    }
}
