package app.callbacks;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import api.ApiClient;
import dialogs.DialogFactory;

/** Shows the incoming call dialog with join and cancel buttons. */
public final class CallDialogTask implements Runnable {

    public final AGActionBarActivity.CallListener.Callback activity;
    public final String title;
    public final ApiClient api;
    public final String userId;
    public final String roomId;
    public final String extra;

    public CallDialogTask(AGActionBarActivity.CallListener.Callback activity,
                          String title, ApiClient api, String userId,
                          String roomId, String extra) {
        this.activity = activity;
        this.title = title;
        this.api = api;
        this.userId = userId;
        this.roomId = roomId;
        this.extra = extra;
    }

    @Override
    public void run() {
        // Builds and shows a dialog, so run it on the UI thread. The message is the caller title,
        // a space, then the call_you text. Join sends the sessions request; cancel uses
        // NOOP_BUTTON, which dismisses.
        DialogFactory.DialogBuilder.INSTANCE.createDialog(activity.callListener.activity,
                activity.callListener.activity.getString(R.string.call_dialog_title),
                new StringBuilder(title).append(" ").append(activity.callListener.activity.getString(R.string.call_you)).toString(),
                activity.callListener.activity.getString(R.string.join),
                activity.callListener.activity.getString(R.string.cancel),
                new SessionsClickListener(activity, api, userId, roomId, extra),
                DialogButtonListener.NOOP_BUTTON,
                R.layout.alert_dialog).show();
    }
}
