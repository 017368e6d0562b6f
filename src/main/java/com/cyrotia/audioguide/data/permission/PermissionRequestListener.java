/*
 * Both callbacks do nothing by default, so a subclass overrides only the outcome it needs.
 */
package com.cyrotia.audioguide.data.permission;

/**
 * Told the answer to a permission request of a screen (AGActionBarActivity.requestPermissionsCompat).
 */
public abstract class PermissionRequestListener {
    public void onPermissionsGranted() {
    }

    public void onPermissionsDenied() {
    }
}
