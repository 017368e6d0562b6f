package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * where a capturer delivers its frames.
 */
public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
