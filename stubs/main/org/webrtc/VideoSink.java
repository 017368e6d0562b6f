package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a receiver of video frames; the stand-in's tracks carry none.
 */
public interface VideoSink {
}
