package callbacks;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.DeactivateUserClickListener;

/**
 * The room's owner lets a member it deactivated write in the room again (member status 0). Kind 1
 * is the chat room's use.
 */
public final class ActivateUserClickListener implements DialogInterface.OnClickListener {
    public final CustomHolderMessagesActivity activity;
    public final String userId;
    public final int kind;

    public ActivateUserClickListener(CustomHolderMessagesActivity activity, String userId, int kind) {
        this.activity = activity;
        this.userId = userId;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeactivateUserClickListener.setMemberStatus(activity, userId, 0);
    }
}
