package com.cyrotia.audioguide.data.permission;

/**
 * Told the answer to a permission request of a screen (AGActionBarActivity.requestPermissionsCompat).
 */
public abstract class PermissionRequestListener {
    public abstract void onPermissionsGranted();

    public abstract void onPermissionsDenied();
}
