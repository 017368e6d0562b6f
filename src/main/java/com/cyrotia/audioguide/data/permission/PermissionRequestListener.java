package com.cyrotia.audioguide.data.permission;

/**
 * Told whether the permissions a screen asked for were granted. Subclasses do what needed them.
 */
public class PermissionRequestListener {
    public void onPermissionsGranted() {
    }

    public void onPermissionsDenied() {
    }
}
