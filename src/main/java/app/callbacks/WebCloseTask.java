/*
 * Runnable with the same close steps as the dismiss listener, but run on whatever thread executes
 * it. The activity handles the closed dialog first, then the worker thread's looper is told to
 * quit.
 */
package app.callbacks;

import android.os.HandlerThread;

import com.cyrotia.audioguide.ui.activities.WebActivity2;

/** Closes the web dialog and stops the worker thread. */
public final class WebCloseTask implements Runnable {

    public final WebActivity2 activity;
    public final HandlerThread thread;

    public WebCloseTask(WebActivity2 outer, HandlerThread thread) {
        this.activity = outer;
        this.thread = thread;
    }

    @Override
    public void run() {
        activity.onDialogClosed();
        thread.quit();
    }
}
