package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a receiver of video frames.
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
