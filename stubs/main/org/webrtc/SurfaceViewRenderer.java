/*
 * setMirror and clearImage do nothing; WebRTC's change what is drawn.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a view that would show a video track; it draws nothing.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
    }

    public void clearImage() {
    }
}
