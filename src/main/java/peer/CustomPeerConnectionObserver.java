/*
 * A base observer that logs signalling changes, ICE candidates and added tracks at debug level
 * under a "PeerObserver-" tag. Subclasses override these methods to act on them and can call super
 * to keep the logging.
 */
package peer;

import android.util.Log;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

/**
 * A peer connection observer that logs what it is told under its tag; subclasses act on it.
 */
public class CustomPeerConnectionObserver implements PeerConnection.Observer {
    private final String tag;

    public CustomPeerConnectionObserver(String tag) {
        // The prefix groups every observer's log lines. For example, tag "local" logs as
        // "PeerObserver-local".
        this.tag = "PeerObserver-" + tag;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        Log.d(tag, "onSignalingChange " + newState);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        Log.d(tag, "onIceCandidate " + candidate.sdp);
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        Log.d(tag, "onAddTrack " + receiver.track().id());
    }
}
