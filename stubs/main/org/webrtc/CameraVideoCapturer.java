package org.webrtc;

import android.content.Context;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a camera's capture: once started it delivers a frame of the asked size to its source;
 * switching takes the next camera the enumerator lists.
 */
public class CameraVideoCapturer {
    public interface CameraEventsHandler {
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String error);
    }

    private final CameraEnumerator enumerator;
    public volatile String deviceName;
    public volatile boolean capturing;
    private CapturerObserver observer;

    CameraVideoCapturer(CameraEnumerator enumerator, String deviceName) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
    }

    public boolean isScreencast() {
        return false;
    }

    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        this.observer = observer;
    }

    public void startCapture(int width, int height, int framerate) {
        capturing = true;
        observer.onFrameCaptured(new VideoFrame(width, height));
    }

    public void stopCapture() throws InterruptedException {
        capturing = false;
    }

    public void dispose() {
        capturing = false;
    }

    public void switchCamera(CameraSwitchHandler handler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (handler != null) {
                handler.onCameraSwitchError("No camera to switch to");
            }
            return;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                deviceName = names[(i + 1) % names.length];
                break;
            }
        }
        if (handler != null) {
            handler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
        }
    }
}
