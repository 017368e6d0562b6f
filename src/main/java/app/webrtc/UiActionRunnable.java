/*
 * Runs one of eight UI or cleanup actions chosen by kind, 0 to 7; there is no default, so any
 * other kind does nothing. Kind 0 disposes the session's PeerConnectionFactory, kind 1 runs a chat
 * fetch and then quits the given HandlerThread, and kind 4 updates a ChatSessionActivity's views.
 * The rest refresh, show or hide single views on chat, web and hotel screens.
 */
package app.webrtc;

import android.os.HandlerThread;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivityForHtmlCustomNode;
import com.cyrotia.audioguide.ui.activities.chat.BitmapLoadListener;
import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatSetup;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import log.Logger;

/**
 * Dispatches on kind, and target must have the type the matching case casts to, or run() throws
 * ClassCastException.
 */
public final class UiActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UiActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                WebRtcSession session = (WebRtcSession) target;
                // Setting the field to null after dispose makes a second run of this case skip the
                // call.
                if (session.factory != null) {
                    session.factory.dispose();
                    session.factory = null;
                }
                return;
            }
            case 1: {
                HandlerThread worker = (HandlerThread) target;
                try {
                    // The fetch runs synchronously on whichever thread runs this case. The finally
                    // block quits the worker whether the fetch succeeds or throws, so its looper
                    // stops after this one fetch.
                    new ChatSetup.ChatFetcher().call();
                } catch (Exception ex) {
                    Logger.error("AGActionBarActivity", "Exception!!!", ex);
                } finally {
                    worker.quit();
                }
                return;
            }
            case 2: {
                AGActionBarActivity activity = (AGActionBarActivity) target;
                // Only a ChatStartActivity is refreshed; any other AGActionBarActivity is left
                // alone.
                if (activity instanceof ChatStartActivity) {
                    ((ChatStartActivity) activity).refresh();
                }
                return;
            }
            case 3: {
                WebActivityForHtmlCustomNode activity = (WebActivityForHtmlCustomNode) target;
                View overlay = activity.overlayView;
                if (overlay != null) {
                    overlay.setVisibility(View.VISIBLE);
                    // invalidate requests a redraw so the newly visible overlay is drawn.
                    overlay.invalidate();
                }
                return;
            }
            case 4: {
                ChatSessionActivity.updateViews((ChatSessionActivity) target);
                return;
            }
            case 5: {
                BitmapLoadListener.hideSpinner((BitmapLoadListener) target);
                return;
            }
            case 6: {
                CustomHolderMessagesActivity activity = ((CustomHolderMessagesActivity.MessagePollingTask) target).outerActivity;
                activity.updateRoomStatusUi(false);
                return;
            }
            case 7: {
                HotelInfoStartPageActivity activity = (HotelInfoStartPageActivity) target;
                RelativeLayout overlay = activity.findViewById(R.id.spinnerRL);
                if (overlay != null) {
                    // The overlay is hidden and its alpha reset to 1.0. spinnerShown is cleared
                    // even when spinnerRL is not found.
                    overlay.setVisibility(View.GONE);
                    overlay.setAlpha(1.0f);
                }
                activity.spinnerShown = false;
                return;
            }
        }
    }
}
