package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * constraints of a source or an offer; the stand-in takes none.
 */
public class MediaConstraints {
}
