/*
 * Observes the peer connection of the remote peer identified by peerId. Incoming video tracks go
 * to the remote peer's video view, which is then made visible on the UI thread. Gathered ICE
 * candidates are sent through signaling tagged with peerId, and candidates queued on the remote
 * peer are applied once signaling reaches STABLE.
 */
package app.webrtc;

import android.app.Activity;

import java.util.Iterator;
import java.util.Objects;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.VideoTrack;

import peer.CustomPeerConnectionObserver;

public final class RemotePeerObserver extends CustomPeerConnectionObserver {
    public final WebRtcSession session;
    public final String peerId;

    public RemotePeerObserver(WebRtcSession session, String peerId) {
        super("remotePeerCreation");
        this.session = session;
        this.peerId = peerId;
    }

    @Override
    public final void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        super.onAddTrack(receiver, mediaStreams);
        Activity activity = session.activity;
        Objects.requireNonNull(activity);
        // Each track comes on its own, the audio one too; only the video track is shown.
        if (receiver.track() instanceof VideoTrack) {
            ((VideoTrack) receiver.track()).addSink(session.remotePeer.videoView);
        }
        // Views may only be changed on the UI thread, so visibility is set by a SignalingRunnable
        // of kind 2 posted there. This runs for every added track, audio included, so the view is
        // shown even if only audio arrives.
        activity.runOnUiThread(new SignalingRunnable(session.remotePeer, 2));
    }

    @Override
    public final void onIceCandidate(IceCandidate candidate) {
        super.onIceCandidate(candidate);
        // Candidates for this connection are addressed by peerId, not by the local connectionId.
        session.signalingClient.sendIceCandidate(candidate, peerId);
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState signalingState) {
        if (PeerConnection.SignalingState.STABLE.equals(signalingState)) {
            // The queue drained is that of session.remotePeer, the session's single remote peer,
            // not one looked up by peerId. Iterator removal leaves it empty, so each candidate is
            // added once.
            RemotePeer remotePeer = session.remotePeer;
            Iterator<IceCandidate> it = remotePeer.iceCandidateList.iterator();
            while (it.hasNext()) {
                IceCandidate candidate = it.next();
                remotePeer.peerConnection.addIceCandidate(candidate);
                it.remove();
            }
        }
    }
}
