/*
 * addSink ignores its sink; WebRTC's sends it frames.
 */
package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a video track; the views it is shown in draw nothing.
 */
public class VideoTrack extends MediaStreamTrack {
    VideoTrack(String id) {
        super(id);
    }

    public void addSink(VideoSink sink) {
    }
}
