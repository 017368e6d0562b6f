/*
 * Carries one push subscription request: the device's code, its Firebase Cloud Messaging token,
 * its system and the owner, each set through its setter before FirebaseService sends it.
 */
package com.cyrotia.audioguide.firebase;

/**
 * Asks the server to send the pushes of an owner (a chat user: "user_<id>") to this device.
 */
public final class FirebaseRequest {
    private String deviceCode;
    private String deviceToken;
    private String deviceOS;
    private String ownerId;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    /**
     * FirebaseService passes "hotel_<id>" or "system_<id>" here.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
