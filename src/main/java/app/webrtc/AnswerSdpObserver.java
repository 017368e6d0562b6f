/*
 * Handles the result of creating an SDP answer for a remote peer. On success it applies the answer
 * as that peer connection's local description, and only once that succeeds does it send the answer
 * through the session's signaling client with the remote peer and peerId. Failures at either stage
 * are only logged.
 */
package app.webrtc;

import android.util.Log;

import org.webrtc.SessionDescription;

import sdp.CustomSdpObserver;

public final class AnswerSdpObserver extends CustomSdpObserver {
    public final WebRtcSession session;
    public final RemotePeer remotePeer;
    public final String peerId;

    public AnswerSdpObserver(WebRtcSession session, RemotePeer remotePeer, String peerId) {
        super("createAnswerSubscribing");
        this.session = session;
        this.remotePeer = remotePeer;
        this.peerId = peerId;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        super.onCreateSuccess(sessionDescription);
        Log.i("createAnswer SUCCESS", sessionDescription.toString());
        // The answer is sent from onSetSuccess rather than right away, so it goes out only after
        // the connection has accepted it as its local description; if setting fails, nothing is
        // sent.
        remotePeer.peerConnection.setLocalDescription(new CustomSdpObserver("createAnswerSubscribing_setLocalDescription") {
            @Override
            public final void onSetSuccess() {
                session.signalingClient.sendAnswer(sessionDescription,
                        remotePeer, peerId);
            }
            @Override
            public final void onSetFailure(String error) {
                Log.e("setRemoteDescription ER", error);
            }
        }, sessionDescription);
    }

    @Override
    public final void onCreateFailure(String error) {
        Log.e("createAnswer ERROR", error);
    }
}
