/*
 * Runnable that carries one of four jobs, chosen by kind, over the untyped target and extra
 * values, so each caller must pair a kind with the matching objects. Kind 0 fetches chats on a
 * background HandlerThread and then stops that thread. Kinds 1 and 2 report a polling failure or
 * show newly polled unread messages in a chat screen. Any other kind hides a loading spinner and
 * hands loaded content to the hotel start page; it changes a view, which Android allows only from
 * the main thread.
 */
package app.callbacks;

import android.os.HandlerThread;
import android.view.View;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatSetup;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import java.util.ArrayList;

import log.Logger;

/**
 * The kind value decides how target and extra are cast: 0 is an activity and a HandlerThread, 1 a
 * polling task and an Exception, 2 a polling task and a message list, and anything else the
 * hotel start page and a String.
 */
final public class ActionRunnable implements Runnable {
    final public Object target;
    final public Object extra;
    final public int kind;

    public ActionRunnable(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    final public void run() {
        switch (kind) {
            case 0:
                AGActionBarActivity activity = (AGActionBarActivity)this.target;
                HandlerThread thread = (HandlerThread)extra;
                try {
                    // The fetcher runs synchronously on the current thread. Only a result of "3"
                    // posts an error display to the UI thread, and any other string is ignored.
                    String result = (new ChatSetup.ChatFetcher()).call();
                    // A null result throws NullPointerException here, which the catch below logs
                    // like any other failure.
                    if (result.equals("3")) {
                        activity.runOnUiThread(new ShowErrorRunnable(activity, 0));
                    }
                }
                catch (Exception e) {
                    Logger.error("AGActionBarActivity", "Exception!!!", e);
                }
                finally {
                    // This sits in finally so the HandlerThread's looper stops whether the fetch
                    // succeeded, returned "3" or threw; without it the thread would keep running.
                    thread.quit();
                }
                return;
            case 1:
                CustomHolderMessagesActivity.MessagePollingTask failedTask = (CustomHolderMessagesActivity.MessagePollingTask) this.target;
                Exception e = (Exception) this.extra;
                AGActionBarActivity.showToast(failedTask.outerActivity.getResources().getString(R.string.something_went_wrong));
                Logger.error("CustomHolderMessagesActivity", "Exception!!!", e);
                return;
            case 2:
                CustomHolderMessagesActivity.MessagePollingTask pollingTask = (CustomHolderMessagesActivity.MessagePollingTask) this.target;
                // The cast is unchecked, so a list with the wrong element type fails only inside
                // the loop, after earlier messages have already been added and marked.
                ArrayList<Message> unreadList = (ArrayList<Message>) extra;
                //iterate unreadList
                for(Message message : unreadList){
                    //show message in list
                    pollingTask.outerActivity.messagesAdapter.addToStart(message,true);
                    //change unread status
                    pollingTask.outerActivity.chatDb.setMessageIsRead(message.getId(), "true");
                }
                return;
            default:
                HotelInfoStartPageActivity startPage =
                        (HotelInfoStartPageActivity)this.target;
                String content = (String)extra;
                View spinnerRL =
                        startPage.findViewById(R.id.spinnerRL);
                // The spinner may be missing from the current layout. In that case hiding it is
                // skipped, but the content is still delivered below. Resetting alpha to 1 means a
                // later switch back to visible shows it fully opaque.
                if (spinnerRL != null) {
                    spinnerRL.setVisibility(View.GONE);
                    spinnerRL.setAlpha(1.0f);
                }
                startPage.onContentLoaded(content);
        }
    }
}
