/*
 * Holds one remote participant's state for a call. This is its server connection id, the view that
 * renders its video, and the peer connection set after construction. It also keeps a synchronized
 * list of ICE candidates waiting for that connection's remote description.
 */
package app.webrtc;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The other participant of a call: its connection id, the peer connection that receives its
 * media and the view that shows its video.
 */
public final class RemotePeer {
    public final String connectionId;
    public final SurfaceViewRenderer videoView;
    /**
     * Assigned by SessionJoinTask.receiveFrom right after construction.
     */
    public PeerConnection peerConnection;
    // Candidates the server sent before the connection had its remote description
    public final List<IceCandidate> iceCandidateList = Collections.synchronizedList(new ArrayList<>());

    public RemotePeer(String connectionId, SurfaceViewRenderer videoView) {
        this.connectionId = connectionId;
        this.videoView = videoView;
    }
}
