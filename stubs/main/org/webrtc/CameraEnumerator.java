/*
 * This lacks the isBackFacing and getSupportedFormats of WebRTC's interface.
 */
package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * the device's cameras.
 */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
