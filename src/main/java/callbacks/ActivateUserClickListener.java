/*
 * Dialog button listener that reactivates a chat room member by setting the member's status to 0
 * through DeactivateUserClickListener.setMemberStatus.
 */
package callbacks;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.DeactivateUserClickListener;

/**
 * The room's owner lets a member it deactivated write in the room again (member status 0). The
 * chat room, its one user, passes kind 1.
 */
public final class ActivateUserClickListener implements DialogInterface.OnClickListener {
    public final CustomHolderMessagesActivity activity;
    public final String userId;

    public ActivateUserClickListener(CustomHolderMessagesActivity activity, String userId, int kind) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The status changes whichever button was pressed, so this listener belongs only on the
        // confirming button.
        DeactivateUserClickListener.setMemberStatus(activity, userId, 0);
    }
}
