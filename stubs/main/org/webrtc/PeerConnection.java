package org.webrtc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * one peer connection. Its offers list its own tracks (an m= line and an a=msid line
 * each); an answer takes up the offer's media as receive-only. Setting a description moves the
 * signaling state; a remote description's tracks reach the observer; setting the local one
 * gathers one local host candidate. Remote candidates are kept.
 */
public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final AtomicInteger ports = new AtomicInteger(50000);
    private final Executor signalingThread;
    private final Observer observer;
    private final List<MediaStreamTrack> tracks = new ArrayList<>();
    private final Set<String> remoteTrackIds = new HashSet<>();
    public final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
    private volatile SignalingState state = SignalingState.STABLE;
    private volatile SessionDescription remote;

    PeerConnection(Executor signalingThread, Observer observer) {
        this.signalingThread = signalingThread;
        this.observer = observer;
    }

    /**
     * This returns nothing, unlike WebRTC, which gives back an RtpSender for the track.
     */
    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        tracks.add(track);
    }

    public SignalingState signalingState() {
        return state;
    }

    public SessionDescription getRemoteDescription() {
        return remote;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            StringBuilder sdp = new StringBuilder("v=0\r\n");
            for (MediaStreamTrack track : tracks) {
                sdp.append("m=").append(track instanceof VideoTrack ? "video" : "audio")
                        .append("\r\na=msid:stream ").append(track.id()).append("\r\n");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            SessionDescription offer = remote;
            if (offer == null || offer.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("No remote offer to answer");
                return;
            }
            StringBuilder sdp = new StringBuilder("v=0\r\n");
            for (String line : offer.description.split("\r\n")) {
                if (line.startsWith("m=")) {
                    sdp.append(line).append("\r\na=recvonly\r\n");
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            // Any description is taken in any state, unlike WebRTC, which fails a set that breaks
            // the offer/answer order; each set gathers exactly one loopback host candidate, on the
            // next port from the shared counter.
            setState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            observer.onIceCandidate(new IceCandidate("0", 0,
                    "candidate:1 1 UDP 2122260223 127.0.0.1 " + ports.incrementAndGet() + " typ host"));
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            remote = sdp;
            // An answer is accepted even with no local offer out, where WebRTC would call
            // onSetFailure.
            setState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            MediaStream stream = new MediaStream();
            List<MediaStreamTrack> added = new ArrayList<>();
            String kind = null;
            for (String line : sdp.description.split("\r\n")) {
                if (line.startsWith("m=")) {
                    kind = line.substring(2);
                } else if (line.startsWith("a=msid:") && remoteTrackIds.add(line)) {
                    String id = line.substring(line.lastIndexOf(' ') + 1);
                    if ("video".equals(kind)) {
                        VideoTrack track = new VideoTrack(id);
                        stream.videoTracks.add(track);
                        added.add(track);
                    } else {
                        added.add(new AudioTrack(id));
                    }
                }
            }
            for (MediaStreamTrack track : added) {
                observer.onAddTrack(new RtpReceiver(track), new MediaStream[]{stream});
            }
            sdpObserver.onSetSuccess();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // Every candidate is accepted and kept, unlike WebRTC, which checks it against the remote
        // description.
        remoteCandidates.add(candidate);
        return true;
    }

    public void close() {
        state = SignalingState.CLOSED;
    }

    private void setState(SignalingState newState) {
        state = newState;
        observer.onSignalingChange(newState);
    }
}
