/*
 * Observes the local participant's peer connection. Each ICE candidate it gathers is forwarded
 * through the signaling client, and candidates queued in the participant's iceCandidateList are
 * applied once signaling reaches STABLE.
 */
package app.webrtc;

import java.util.Iterator;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

import peer.CustomPeerConnectionObserver;

public final class LocalPeerObserver extends CustomPeerConnectionObserver {
    public final WebRtcSession session;

    public LocalPeerObserver(WebRtcSession session) {
        super("local");
        this.session = session;
    }

    @Override
    public final void onIceCandidate(IceCandidate candidate) {
        super.onIceCandidate(candidate);
        // Each local candidate is sent tagged with the local participant's connectionId.
        session.signalingClient.sendIceCandidate(candidate, session.localParticipant.connectionId);
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState signalingState) {
        // Queued candidates are applied only on STABLE. The iterator's remove empties the list as
        // it goes, so each candidate is added once and a later STABLE change finds nothing left.
        if (PeerConnection.SignalingState.STABLE.equals(signalingState)) {
            Iterator<IceCandidate> it = session.localParticipant.iceCandidateList.iterator();
            while (it.hasNext()) {
                IceCandidate candidate = it.next();
                session.localParticipant.peerConnection.addIceCandidate(candidate);
                it.remove();
            }
        }
    }
}
