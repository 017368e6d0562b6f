/*
 * Runs one action chosen by kind, casting target to the type that case needs. Kind 0 leaves the
 * room: it sends "leaveRoom", disconnects the socket and releases the local participant. Kind 1
 * sends an active AGActionBarActivity back to the main activity when the stored mode for the
 * current hotel is "state_3". Kind 2 shows a remote peer's video view, and the remaining kinds
 * hide spinners, drop removed chat messages or start scroll animations.
 */
package app.webrtc;

import android.content.Intent;
import android.view.View;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.BitmapLoadListener;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;

import log.Logger;
import app.prefs.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class SignalingRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SignalingRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                WebRtcSession session = (WebRtcSession) target;
                Objects.requireNonNull(session.signalingClient);
                SessionJoinTask client = session.signalingClient;
                if (client != null) {
                    // The value sendRequest returns is stored in leaveRoomId, and the socket is
                    // disconnected right after sending, without waiting for a reply.
                    client.leaveRoomId.set(client.sendRequest("leaveRoom", new HashMap<>()));
                    client.socket.disconnect();
                }
                try {
                    // release can throw InterruptedException; it is printed and swallowed, so the
                    // runnable still returns normally.
                    session.localParticipant.release();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                return;
            }
            case 1: {
                AGActionBarActivity activity = (AGActionBarActivity) target;
                if (PreferencesManager.instance.getHotelId() != null) {
                    try {
                        // The preferences map is read, changed and written back while holding
                        // FirebaseService.lock, so other code synchronizing on that lock cannot
                        // interleave with this update.
                        synchronized (FirebaseService.lock) {
                            Map<String, String> partnersInAlterMode = PreferencesManager.instance.getStringMap("partnersInAlterMode");
                            String hotelId = PreferencesManager.instance.getHotelId();
                            // Only a hotel whose entry is "state_3", and only while
                            // AGActionBarActivity.isActive() is true, is reset to "state_0" and
                            // redirected. A missing entry or any other state leaves everything
                            // unchanged.
                            if (partnersInAlterMode.get(hotelId) != null && partnersInAlterMode.get(hotelId).equals("state_3")) {
                                if (AGActionBarActivity.isActive()) {
                                    partnersInAlterMode.put(PreferencesManager.instance.getHotelId(), "state_0");
                                    PreferencesManager.instance.putStringMap(partnersInAlterMode, "partnersInAlterMode");

                                    // FLAG_ACTIVITY_CLEAR_TOP clears activities above the main
                                    // activity if it is already in the task. The
                                    // overridePendingTransition(0, 0) calls around startActivity
                                    // suppress the transition animation, pushCounter is reset to
                                    // 0, and this activity is finished.
                                    Intent intent = new Intent(activity, AGApplication.mainActivityClass);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.overridePendingTransition(0, 0);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(0, 0);
                                    FirebaseService.pushCounter = 0;
                                    activity.finish();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception from the preferences update or the redirect is logged
                        // under the AGActionBarActivity tag, and the runnable returns normally.
                        Logger.error("AGActionBarActivity", "Exception!!!", ex);
                    }
                }
                return;
            }
            case 2: {
                RemotePeer peer = (RemotePeer) target;
                peer.videoView.setVisibility(View.VISIBLE);
                return;
            }
            case 3: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) target;
                CustomHolderMessagesActivity.hideSpinner(activity);
                return;
            }
            case 4: {
                BitmapLoadListener.hideSpinner((BitmapLoadListener) target);
                return;
            }
            case 5: {
                CustomHolderMessagesActivity.MessagePollingTask task = (CustomHolderMessagesActivity.MessagePollingTask) target;
                // Removed messages are looked up in chatDb by the activity's roomId and deleted
                // from the messages adapter.
                ArrayList<Message> removedMessages = task.outerActivity.chatDb.getRemovedMessagesByRoomId(task.outerActivity.roomId);
                task.outerActivity.messagesAdapter.delete(removedMessages);
                return;
            }
            case 6: {
                HotelInfoPOIActivity activity = (HotelInfoPOIActivity) target;
                activity.startScrollAnimation();
                return;
            }
            // Every kind other than 0 to 6 lands here, so target must then be a
            // HotelInfoServicesActivity or the cast throws.
            default: {
                HotelInfoServicesActivity activity = (HotelInfoServicesActivity) target;
                HotelInfoServicesActivity.startScrollAnimation(activity);
                return;
            }
        }
    }
}
