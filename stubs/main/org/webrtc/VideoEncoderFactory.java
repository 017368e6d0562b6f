package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a video encoder factory.
 */
public interface VideoEncoderFactory {
}
