/*
 * Runs one follow-up, picked by kind, after a screen's data load. Its branches show toasts or
 * update views, so it must run on the UI thread. The target's type must match its kind, or the
 * cast throws ClassCastException. Any kind other than 0, 1 or 4 returns without doing anything.
 */
package app.callbacks;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;

import app.webrtc.UiActionRunnable;

/**
 * Tells the user, on the UI thread, how a screen's data came. Kind 0: a chat fetch found the
 * hotel's chat (an allowed hotel): the chat's start screen, when it is the one shown, lists its
 * rooms anew (UiActionRunnable kind 2). Kind 1: the chat's set-up failed (ChatStartActivity),
 * its stored rooms are listed. Kind 4: the hotel's partner values wait for the network
 * (HotelInfoServicesActivity).
 */
public final class ShowErrorRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ShowErrorRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Kind 0 hands off to UiActionRunnable kind 2 and runs it directly on this same
                // thread.
                new UiActionRunnable(target, 2).run();
                return;
            case 1:
                ChatStartActivity chat = (ChatStartActivity) target;
                // The chat start continues with its stored rooms first, and only then does the
                // failure toast appear.
                ChatStartActivity.continueStart(chat);
                AGActionBarActivity.showToast(chat.getString(R.string.something_went_wrong));
                return;
            case 4:
                HotelInfoServicesActivity services = (HotelInfoServicesActivity) target;
                AGActionBarActivity.showToast(services.getString(R.string.hotel_info_network_unavaliable));
                return;
        }
    }
}
