package com.cyrotia.audioguide.ui.activities.chat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.cyrotia.audioguide.solothurn.R;

import org.webrtc.MediaStreamTrack;
import org.webrtc.SurfaceViewRenderer;

import videocall.WebRtcPeer;

public final class ChatControlsCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    public final ChatSessionActivity activity;

    public ChatControlsCheckedListener(ChatSessionActivity activityConference) {
        super();
        activity = activityConference;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int i, boolean z) {
        ChatSessionActivity activityConference = activity;
        if (i == R.id.change_speaker) {
            if (z) {
                MaterialButton materialButton = activityConference.speakerButton;
                materialButton.setIcon(
                        activityConference.getDrawable(R.drawable.ic_loud_speaker));

                activityConference.audioManager.setSpeakerphoneOn(true);
                // Mode 3 is AudioManager.MODE_IN_COMMUNICATION. It is set in both states, so only
                // the speakerphone flag differs.
                activityConference.audioManager.setMode(3);
            } else {
                MaterialButton materialButton2 = activityConference.speakerButton;
                materialButton2.setIcon(
                        activityConference.getDrawable(R.drawable.ic_quiet_speaker));

                activityConference.audioManager.setSpeakerphoneOn(false);
                activityConference.audioManager.setMode(3);
            }
        } else if (i == R.id.turn_camera) {
            if (z) {
                MaterialButton materialButton3 = activityConference.cameraButton;
                materialButton3.setIcon(activityConference.getDrawable(R.drawable.ic_camera_off));
                // 4 is View.INVISIBLE, so the preview keeps its layout space while hidden; 0 below
                // is View.VISIBLE.
                activityConference.localVideoView.setVisibility(4);
            } else {
                MaterialButton materialButton4 = activityConference.cameraButton;
                materialButton4.setIcon(
                        activityConference.getDrawable(R.drawable.ic_video_call));

                activityConference.localVideoView.setVisibility(0);
            }
            SurfaceViewRenderer surfaceViewRenderer = activityConference.localVideoView;
            // The mirror flag is applied and then flipped on every camera toggle, so mirroring
            // alternates with each press.
            surfaceViewRenderer.setMirror(activityConference.mirrorLocalVideo);

            activityConference.mirrorLocalVideo = !activityConference.mirrorLocalVideo;

            if (activityConference.session != null) {
                WebRtcPeer workerThread = activityConference.session.workerThread;

                if (workerThread != null) {
                    MediaStreamTrack track = workerThread.videoTrack;
                    if (track != null) {
                        // The track is flipped from its own current state, not set from z.
                        track.setEnabled(!track.enabled());
                    }
                }
            }
        }
    }
}
