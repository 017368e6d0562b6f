package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a video decoder factory.
 */
public interface VideoDecoderFactory {
}
