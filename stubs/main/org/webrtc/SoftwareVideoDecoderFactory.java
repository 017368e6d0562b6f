package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * the software video decoders.
 */
public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
