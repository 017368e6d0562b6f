package app.callbacks;

import android.Manifest;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/**
 * Asks for microphone and camera permission in one request. The result goes to a
 * ChatStartPermissionListener that carries userId, chatUserId, roomId and isOnlyAudio unchanged.
 */
final public class PermissionRequestTask implements Runnable {
    final public AGActionBarActivity activity;
    final public String userId;
    final public String chatUserId;
    final public String roomId;
    final public Boolean isOnlyAudio;

    public PermissionRequestTask(AGActionBarActivity activity,
                                    String userId, String chatUserId, String roomId, Boolean isOnlyAudio) {
        this.activity = activity;
        this.userId = userId;
        this.chatUserId = chatUserId;
        this.roomId = roomId;
        this.isOnlyAudio = isOnlyAudio;
    }

    @Override
    final public void run() {
        activity.requestPermissionsCompat(
            new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            },
            new ChatStartPermissionListener(activity, userId, chatUserId, roomId, isOnlyAudio)
        );
    }
}
