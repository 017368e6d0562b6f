package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a camera's video: what its capturer delivers goes to the tracks made from it.
 */
public class VideoSource {
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    public CapturerObserver getCapturerObserver() {
        return frame -> {
            for (VideoTrack track : tracks) {
                track.deliver(frame);
            }
        };
    }
}
