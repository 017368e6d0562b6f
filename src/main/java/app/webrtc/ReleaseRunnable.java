/*
 * Runs one deferred action chosen by kind, casting target to the type that case needs. Kind 0
 * closes the session's remote peer connection and clears both video views. The other kinds act on
 * chat or hotel-info screens: they schedule a view update, hide a spinner or start a scroll
 * animation. A kind with no case does nothing.
 */
package app.webrtc;

import android.os.Handler;

import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;

/**
 * Dispatches on kind, and target must match the type cast in that case.
 */
public final class ReleaseRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ReleaseRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                WebRtcSession session = (WebRtcSession) target;
                RemotePeer peer = session.remotePeer;
                peer.peerConnection.close();
                // Clearing both renderers removes the last frames left on screen once the remote
                // connection is closed.
                session.activity.remoteVideoView.clearImage();
                session.activity.localVideoView.clearImage();
                return;
            }
            case 2: {
                ChatSessionActivity chat = (ChatSessionActivity) target;
                // Instead of acting now, this posts a UiActionRunnable of kind 4, which calls
                // ChatSessionActivity.updateViews. It runs 250 ms later on the Looper of the
                // thread that runs this case.
                new Handler().postDelayed(new UiActionRunnable(chat, 4), 250L);
                return;
            }
            case 3: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) target;
                CustomHolderMessagesActivity.hideSpinner(activity);
                return;
            }
            case 4: {
                HotelInfoPOIActivity activity = (HotelInfoPOIActivity) target;
                activity.startScrollAnimation();
                return;
            }
            case 5: {
                HotelInfoServicesActivity activity = (HotelInfoServicesActivity) target;
                HotelInfoServicesActivity.startScrollAnimation(activity);
                return;
            }
        }
    }
}
