package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * a view that shows a video track; it keeps the last frame it got and its mirror setting.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    public volatile VideoFrame lastFrame;
    public boolean mirror;

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        lastFrame = frame;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void clearImage() {
        lastFrame = null;
    }

    public void release() {
        lastFrame = null;
    }
}
