/*
 * Holds the ids for a chat session until a permission request succeeds. The grant callback then
 * builds an explicit intent for the chat screen and starts it from the stored activity.
 */
package app.callbacks;

import android.content.Intent;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;

/** Once permissions are granted, opens ChatSessionActivity with userId/chatUserId extras
 * (plus roomId/isOnlyAudio if non-null). */
public final class ChatStartPermissionListener extends PermissionRequestListener {

    public final AGActionBarActivity activity;
    public final String userId;
    public final String chatUserId;
    public final String roomId;
    public final Boolean isOnlyAudio;

    public ChatStartPermissionListener(AGActionBarActivity outer,
                                        String userId, String chatUserId,
                                        String roomId, Boolean isOnlyAudio) {
        this.activity = outer;
        this.userId = userId;
        this.chatUserId = chatUserId;
        this.roomId = roomId;
        this.isOnlyAudio = isOnlyAudio;
    }

    @Override
    public void onPermissionsGranted() {
        // The base class handling runs before the chat screen is launched.
        super.onPermissionsGranted();
        Intent intent = new Intent(activity, ChatSessionActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatUserId", chatUserId);
        // When roomId is null, the roomId key is left out of the intent entirely.
        if (roomId != null) {
            intent.putExtra("roomId", roomId);
        }
        // When isOnlyAudio is null, no isOnlyAudio key is put into the intent.
        if (isOnlyAudio != null) {
            intent.putExtra("isOnlyAudio", isOnlyAudio);
        }
        activity.startActivity(intent);
    }
}
