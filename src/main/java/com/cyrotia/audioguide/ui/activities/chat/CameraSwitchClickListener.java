/*
 * Switches between the device cameras on click by asking the local participant's video capturer to
 * switch. If the session has no local participant or the participant has no capturer, the click
 * does nothing.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;

import org.webrtc.CameraVideoCapturer;

import app.webrtc.WebRtcCall;

public final class CameraSwitchClickListener implements View.OnClickListener {

    public final ChatSessionActivity activity;

    public CameraSwitchClickListener(ChatSessionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        WebRtcCall call = activity.session.localParticipant;
        if (call != null) {
            CameraVideoCapturer capturer = call.videoCapturer;
            if (capturer != null) {
                // A null handler means no callback is made when the switch finishes or fails.
                capturer.switchCamera(null);
            }
        }
    }
}
