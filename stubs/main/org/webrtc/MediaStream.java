package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a remote participant's stream.
 */
public class MediaStream {
    /**
     * There is no audioTracks list here, unlike WebRTC.
     */
    public final List<VideoTrack> videoTracks = new ArrayList<>();
}
