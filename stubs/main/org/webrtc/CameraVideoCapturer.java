package org.webrtc;

import android.content.Context;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a camera's capture, which delivers no frames; switching takes the next camera the enumerator
 * lists.
 */
public class CameraVideoCapturer {
    public interface CameraEventsHandler {
    }

    public interface CameraSwitchHandler {
    }

    private final CameraEnumerator enumerator;
    private String deviceName;

    CameraVideoCapturer(CameraEnumerator enumerator, String deviceName) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
    }

    public boolean isScreencast() {
        return false;
    }

    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
    }

    public void startCapture(int width, int height, int framerate) {
    }

    public void stopCapture() throws InterruptedException {
    }

    public void dispose() {
    }

    /**
     * The handler is never told anything, unlike WebRTC, which reports the switch's result and the
     * new camera's facing to it.
     */
    public void switchCamera(CameraSwitchHandler handler) {
        String[] names = enumerator.getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                deviceName = names[(i + 1) % names.length];
                break;
            }
        }
    }
}
