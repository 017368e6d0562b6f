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
        SessionDescription sessionDesc = sessionDescription;
        // The answer is sent only after setLocalDescription succeeds, so the remote side never
        // receives an answer this peer has not applied.
        remotePeer.peerConnection.setLocalDescription(new CustomSdpObserver("createAnswerSubscribing_setLocalDescription") {
            @Override
            public final void onSetSuccess() {
                AnswerSdpObserver self = AnswerSdpObserver.this;
                self.session.signalingClient.sendAnswer(sessionDesc,
                        self.remotePeer, self.peerId);
            }
            @Override
            public final void onSetFailure(String string) {
                // On failure no answer is sent, and the error is only logged.
                Log.e("setRemoteDescription ER", string);
            }
        }, sessionDescription);
    }

    @Override
    public final void onCreateFailure(String string) {
        // A failed answer creation is only logged. The remote peer gets no reply.
        Log.e("createAnswer ERROR", string);
    }
}
