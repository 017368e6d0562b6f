/*
 * Its observer drops frames, unlike WebRTC's.
 */
package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a camera's video.
 */
public class VideoSource {
    public CapturerObserver getCapturerObserver() {
        return new CapturerObserver() {
        };
    }
}
