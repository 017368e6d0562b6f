package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * the software video encoders.
 */
public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
}
