/*
 * Runnable that polls AppData for the comment just posted and hands it to the POI grid activity on
 * the UI thread. It reads at most 10 times and sleeps 500 ms after each empty read, so it gives up
 * after about 5 seconds. A comment with id "error" is cleared instead and ends the loop.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;

/**
 * Poller logic used to wait for the comment that was just posted, and add it to the comment list
 */
public final class PoiCommentPoller implements Runnable {

    public final HotelInfoPOIGridActivity activity;
    /**
     * Counts the reads and is forced to 10 on a hit to stop the loop. It is never reset, so
     * running the same instance again returns at once.
     */
    public int attempts;

    public PoiCommentPoller(HotelInfoPOIGridActivity activity) {
        this.activity = activity;
        attempts = 0;
    }

    @Override
    public final void run() {
        while (attempts < 10) {
            attempts++;
            final Comment justMadeComment = AppData.getInstance().getJustMadeComment();
            if (justMadeComment != null) {
                attempts = 10;
                // Posting the comment failed
                if (justMadeComment.getId().equals("error")) {
                    AppData.getInstance().setJustMadeComment(null);
                    continue;
                }
                // The found comment stays in AppData. Only the error marker is cleared in this
                // method.
                activity.runOnUiThread(
                        () -> activity.addComment(justMadeComment));
            } else {
                try {
                    // An interrupt or other exception is swallowed, and the loop goes on to the
                    // next read.
                    Thread.sleep(500L);
                } catch (final Exception e) {
                }
            }
        }
    }
}
