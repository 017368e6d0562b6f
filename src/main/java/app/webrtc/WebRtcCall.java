/*
 * Holds the local participant's media state for a call: its name, its camera and microphone
 * objects, the preview view, and the peer connection that publishes them. The constructor
 * registers the object as session.localParticipant, so a new WebRtcCall replaces any earlier local
 * participant on that session. connectionId and peerConnection are volatile because the socket
 * thread writes them in publish while other threads read them. release stops the camera before
 * freeing the other resources.
 */
package app.webrtc;

import android.content.Context;

import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videocall.WebRtcPeer;

/**
 * The local participant of a call: its camera and microphone tracks, its connection id on the
 * call server, and the peer connection that publishes them.
 */
public final class WebRtcCall extends WebRtcPeer {
    public final String participantName;
    public final WebRtcSession session;
    public final Context context;
    public final SurfaceViewRenderer localVideoView;
    public AudioTrack audioTrack;
    public SurfaceTextureHelper surfaceTextureHelper;
    public CameraVideoCapturer videoCapturer;
    /**
     * Null until the server's join reply gives it. ICE candidates addressed to this endpoint are
     * matched against it.
     */
    public volatile String connectionId;
    public volatile PeerConnection peerConnection;
    // Candidates the server sent before the connection had its remote description
    public final List<IceCandidate> iceCandidateList = Collections.synchronizedList(new ArrayList<>());

    public WebRtcCall(String participantName, WebRtcSession session, Context context, SurfaceViewRenderer localVideoView) {
        this.participantName = participantName;
        this.session = session;
        this.context = context;
        this.localVideoView = localVideoView;
        session.localParticipant = this;
    }

    // Stops the camera and closes the connection
    public void release() throws InterruptedException {
        if (videoCapturer != null) {
            // stopCapture can throw InterruptedException, hence the throws clause. Capture is
            // stopped before the capturer is disposed.
            videoCapturer.stopCapture();
            videoCapturer.dispose();
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
        }
        if (peerConnection != null) {
            peerConnection.close();
        }
    }
}
