/*
 * Keeps nothing of the bundle, unlike Firebase's.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for Firebase Cloud Messaging's push message (Google's push service, not rebuilt). The
 * app reads nothing of it: that a push came is what counts.
 */
public final class RemoteMessage {
    public RemoteMessage(Bundle data) {
    }
}
