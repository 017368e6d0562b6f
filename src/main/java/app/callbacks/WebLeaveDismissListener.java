/*
 * When the web dialog is dismissed, tells the web activity that its dialog closed and quits the
 * worker HandlerThread. Both steps are posted to the host activity's UI thread, so they run there
 * in that order.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.os.HandlerThread;

import com.cyrotia.audioguide.ui.activities.WebActivity2;

import log.Logger;

/** On dismiss, closes the web dialog on the UI thread and stops the worker thread. */
public final class WebLeaveDismissListener implements DialogInterface.OnDismissListener {

    public final WebActivity2 activity;
    public final HandlerThread thread;

    public WebLeaveDismissListener(WebActivity2 outer, HandlerThread thread) {
        this.activity = outer;
        this.thread = thread;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            activity.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onDialogClosed();
                    // quit drops any messages still queued on the thread's looper, so it comes
                    // after the close.
                    thread.quit();
                }
            });
        } catch (Exception e) {
            // If posting to the UI thread throws, the close and quit run here on the calling
            // thread instead, so the worker thread is still stopped.
            Logger.error("WebActivity2", "Exception!!!", e);
            activity.onDialogClosed();
            thread.quit();
        }
    }
}
