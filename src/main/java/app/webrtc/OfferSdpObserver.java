/*
 * Handles the result of creating the local SDP offer. It sets the offer as the local description,
 * then sends a "publishVideo" request with fixed media settings and the offer's SDP text. The
 * value the request returns is stored in the signaling client's publishVideoId.
 */
package app.webrtc;

import android.util.Log;

import java.util.HashMap;
import java.util.Objects;

import org.webrtc.SessionDescription;

import sdp.CustomSdpObserver;

public final class OfferSdpObserver extends CustomSdpObserver {
    public final WebRtcSession session;

    public OfferSdpObserver(WebRtcSession session) {
        super("createOffer");
        this.session = session;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        super.onCreateSuccess(sessionDescription);
        Log.i("createOffer SUCCESS", sessionDescription.toString());
        // The result of setting the local description is not awaited: the publish request below
        // goes out straight after, and any set failure reaches only the plain CustomSdpObserver.
        session.localParticipant.peerConnection.setLocalDescription(new CustomSdpObserver("createOffer_setLocalDescription"), sessionDescription);


        SessionJoinTask signalingClient = session.signalingClient;
        Objects.requireNonNull(signalingClient);

        // Every value is a string: videoDimensions is JSON text for 320 by 240, and sdpOffer is
        // the raw SDP of the created offer.
        HashMap<String, String> params = new HashMap<>();
        params.put("audioActive", "true");
        params.put("videoActive", "true");
        params.put("doLoopback", "false");
        params.put("frameRate", "30");
        params.put("hasAudio", "true");
        params.put("hasVideo", "true");
        params.put("typeOfVideo", "CAMERA");
        params.put("videoDimensions", "{\"width\":320, \"height\":240}");
        params.put("sdpOffer", sessionDescription.description);

        signalingClient.publishVideoId.set(signalingClient.sendRequest("publishVideo", params));
    }

    @Override
    public final void onCreateFailure(String error) {
        Log.e("createOffer ERROR", error);
    }
}
