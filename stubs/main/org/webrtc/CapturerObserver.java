package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * where a capturer would deliver its frames; the stand-in captures none.
 */
public interface CapturerObserver {
}
