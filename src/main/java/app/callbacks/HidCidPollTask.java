/*
 * Reschedules itself on the activity's handler until the hid/cid pair parses from the shared
 * buffer or the attempt limit is reached, then quits the given handler thread. It acts only while
 * the thread's name contains the last thread name stored in AppData; otherwise it quits the thread
 * at once.
 */
package app.callbacks;

import android.os.HandlerThread;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.WebActivity2;

import app.prefs.PreferencesManager;
import log.Logger;
import network.NetworkUtils;

/** Polls for the hid/cid pair every 30 seconds, up to 25 attempts;
 * on success stores "hid@@cid" in the preferences. */
public final class HidCidPollTask implements Runnable {

    public final WebActivity2 activity;
    public final HandlerThread thread;
    public final StringBuilder buffer;
    /**
     * Counts failed polls. It is set to 25 on success, so the same limit check also stops polling.
     */
    public int attempts;

    public HidCidPollTask(WebActivity2 outer, HandlerThread thread, StringBuilder buffer) {
        this.activity = outer;
        this.thread = thread;
        this.buffer = buffer;
        this.attempts = 0;
    }

    @Override
    public void run() {
        if (thread.getName().contains(AppData.getInstance().getLastThreadName())) {
            String[] parts = null;
            try {
                // Without a network, parts stays null and the run counts as a failed attempt.
                if (NetworkUtils.isNetworkAvailable()) {
                    activity.hidRequested = true;
                    parts = WebActivity2.parseHidAndCid(buffer.toString());
                }
                if (parts != null) {
                    attempts = 25;
                    PreferencesManager.instance.setValue("hidAndCid", parts[0] + "@@" + parts[1]);
                } else {
                    attempts++;
                }
                // Example: after the 25th failed run, attempts is 25, so nothing is reposted and
                // the thread quits. Runs 1 to 24 each repost after 30 seconds.
                if (attempts < 25) {
                    activity.handler.postDelayed(this, 30_000L);
                    return;
                }
            } catch (Exception e) {
                // A failure clears the stored pair and stops polling, because no repost is made on
                // this path.
                PreferencesManager.instance.setValue("hidAndCid", null);
                Logger.error("WebActivity2", "Exception!!!", e);
            } catch (Error e) {
                PreferencesManager.instance.setValue("hidAndCid", null);
                Logger.error("WebActivity2", "Exception!!!", e);
            }
        }
        thread.quit();
    }
}
