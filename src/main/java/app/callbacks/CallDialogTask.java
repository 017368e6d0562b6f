/*
 * Builds and shows a call dialog whose message is the caller title followed by a localized suffix.
 * The join button is handled by a SessionsClickListener that receives the API client and the user,
 * chat-user and room ids. The cancel button uses the shared index-0 DialogButtonListener, which
 * dismisses the dialog.
 */
package app.callbacks;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import api.ApiClient;
import dialogs.DialogFactory;

/** Shows the incoming call dialog with join and cancel buttons. */
public final class CallDialogTask implements Runnable {

    public final AGActionBarActivity.CallListener.Callback callback;
    public final String title;
    public final ApiClient api;
    public final String userId;
    public final String chatUserId;
    public final String roomId;

    public CallDialogTask(AGActionBarActivity.CallListener.Callback callback,
                          String title, ApiClient api, String userId,
                          String chatUserId, String roomId) {
        this.callback = callback;
        this.title = title;
        this.api = api;
        this.userId = userId;
        this.chatUserId = chatUserId;
        this.roomId = roomId;
    }

    @Override
    public void run() {
        // All strings are loaded through the activity reached via the callback's call listener.
        // For example, the title "Guide" becomes "Guide", a space, and then the localized call_you
        // text.
        DialogFactory.DialogBuilder.INSTANCE.createDialog(callback.callListener.activity,
                callback.callListener.activity.getString(R.string.call_dialog_title),
                new StringBuilder(title).append(" ").append(callback.callListener.activity.getString(R.string.call_you)).toString(),
                callback.callListener.activity.getString(R.string.join),
                callback.callListener.activity.getString(R.string.cancel),
                new SessionsClickListener(callback, api, userId, chatUserId, roomId),
                DialogButtonListener.NOOP_BUTTON,
                R.layout.alert_dialog).show();
    }
}
