/*
 * Logs at debug level each outcome of creating or setting a WebRTC session description, under
 * "SdpObserver-" plus the given tag, so tag "offer" logs as "SdpObserver-offer". It does nothing
 * else; a subclass overrides the steps it must act on.
 */
package sdp;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * An SDP observer that logs what it is told under its tag; subclasses act on it.
 */
public class CustomSdpObserver implements SdpObserver {
    private final String tag;

    public CustomSdpObserver(String tag) {
        this.tag = "SdpObserver-" + tag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        Log.d(tag, "onCreateSuccess " + sdp.type);
    }

    @Override
    public void onSetSuccess() {
        Log.d(tag, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        Log.d(tag, "onCreateFailure " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Log.d(tag, "onSetFailure " + error);
    }
}
