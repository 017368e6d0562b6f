/*
 * Starts the requested capture once a media permission request finishes. The type selects photo,
 * video or audio, and an unknown type does nothing. The capture starts whether the permissions
 * were granted or denied; only a grant also suspends the shared throttle first.
 */
package app.callbacks;

import android.content.Context;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import throttle.Throttle;

final public class MediaPermissionListener extends PermissionRequestListener {
    final public AGActionBarActivity activity;
    final public String type;
    final public Context context;

    public MediaPermissionListener(
            AGActionBarActivity activity, String type, Context context) {
        this.activity = activity;
        this.type = type;
        this.context = context;
    }

    @Override
    final public void onPermissionsDenied() {
        // Calling equals on the literal rather than on type means a null type matches nothing
        // instead of throwing.
        if ("photo".equals(type))
            activity.takePhoto();
        else if ("video".equals(type))
            activity.recordVideo();
        else if ("audio".equals(type))
            activity.recordAudio(context);
    }

    @Override
    final public void onPermissionsGranted() {
        // Only the granted path suspends the shared Throttle, for 60000, before starting the same
        // capture that the denied path starts.
        Throttle.instance.suspendFor(60000L);
        if ("photo".equals(type))
            activity.takePhoto();
        else if ("video".equals(type))
            activity.recordVideo();
        else if ("audio".equals(type))
            activity.recordAudio(context);
    }

}
