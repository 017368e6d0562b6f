/*
 * Handles the toggle buttons of the call controls by their checked id. change_speaker sets the
 * speaker icon and turns the speakerphone on or off. turn_camera swaps the camera icon, hides or
 * shows the local preview, alternates its mirroring and flips the local video track. All changes
 * go to state kept on ChatSessionActivity: its buttons, audioManager, localVideoView,
 * mirrorLocalVideo and session.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.media.AudioManager;
import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.cyrotia.audioguide.solothurn.R;

import org.webrtc.MediaStreamTrack;

import videocall.WebRtcPeer;

public final class ChatControlsCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    public final ChatSessionActivity activity;

    public ChatControlsCheckedListener(ChatSessionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Checks of any id other than these two are ignored.
        if (checkedId == R.id.change_speaker) {
            if (isChecked) {
                // Checked means loud speaker, and the icon and the audio routing are updated
                // together.
                activity.speakerButton.setIcon(
                        activity.getDrawable(R.drawable.ic_loud_speaker));

                activity.audioManager.setSpeakerphoneOn(true);
                // The mode is set in both states, so only the speakerphone flag differs.
                activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                activity.speakerButton.setIcon(
                        activity.getDrawable(R.drawable.ic_quiet_speaker));

                activity.audioManager.setSpeakerphoneOn(false);
                activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } else if (checkedId == R.id.turn_camera) {
            if (isChecked) {
                // Checked means the camera is off, so the off icon is shown with the preview
                // hidden.
                activity.cameraButton.setIcon(activity.getDrawable(R.drawable.ic_camera_off));
                // INVISIBLE, so the preview keeps its layout space while hidden.
                activity.localVideoView.setVisibility(View.INVISIBLE);
            } else {
                activity.cameraButton.setIcon(
                        activity.getDrawable(R.drawable.ic_video_call));

                activity.localVideoView.setVisibility(View.VISIBLE);
            }
            // The current flag is applied first and only then inverted, so each camera toggle
            // alternates. If the flag is false, the preview is set unmirrored and the flag becomes
            // true for the next toggle.
            activity.localVideoView.setMirror(activity.mirrorLocalVideo);

            activity.mirrorLocalVideo = !activity.mirrorLocalVideo;

            // Each link is null-checked, so a toggle with no session, participant or video track
            // changes only the views and the mirror flag.
            if (activity.session != null) {
                WebRtcPeer peer = activity.session.localParticipant;

                if (peer != null) {
                    MediaStreamTrack track = peer.videoTrack;
                    if (track != null) {
                        // The track is flipped from its own current state, not set from isChecked.
                        track.setEnabled(!track.enabled());
                    }
                }
            }
        }
    }
}
