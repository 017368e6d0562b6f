package app.callbacks;

import android.Manifest;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/**
 * Asks for microphone and camera permission in one request. The result goes to a
 * ChatStartPermissionListener that carries name, message, tag and flag unchanged.
 */
final public class PermissionRequestTask implements Runnable {
    final public AGActionBarActivity activity;
    final public String name;
    final public String message;
    final public String tag;
    final public Boolean flag;

    public PermissionRequestTask(AGActionBarActivity activity,
                                    String name, String message, String tag, Boolean flag) {
        this.activity = activity;
        this.name = name;
        this.message = message;
        this.tag = tag;
        this.flag = flag;
    }

    @Override
    final public void run() {
        activity.requestPermissionsCompat(
            new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            },
            new ChatStartPermissionListener(activity, name, message, tag, flag)
        );
    }
}
