package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;

/**
 * Poller logic used to wait for the comment that was just posted, and add it to the comment list
 */
public final class JustMadeCommentPoller implements Runnable {

    public final HotelInfoPOICommentsGridActivity activity;
    public int attempts;

    public JustMadeCommentPoller(HotelInfoPOICommentsGridActivity activity) {
        this.activity = activity;
        attempts = 0;
    }

    @Override
    public final void run() {
        // At most 10 reads, 500 ms apart while nothing arrives, so it gives up after about 5
        // seconds. attempts is never reset, so running the same instance again returns at once.
        while (attempts < 10) {
            attempts++;
            final Comment justMadeComment = AppData.getInstance().getJustMadeComment();
            if (justMadeComment != null) {
                // Forces the loop to end after this pass, so a found comment is handled only once.
                attempts = 10;
                // Posting the comment failed
                if (justMadeComment.getId().equals("error")) {
                    // The "error" comment is cleared so later polls don't see it; continue then
                    // leaves the loop, as attempts is 10.
                    AppData.getInstance().setJustMadeComment(null);
                    continue;
                }
                final long dateInUTC = UserDb.getDateInUTC(activity.loadDate);
                // When a reload is due, reloadPending is set and a full reload is posted instead
                // of adding just this comment.
                if (activity.shouldReload(dateInUTC)) {
                    AppData.getInstance().setJustMadeComment(null);
                    activity.reloadPending = true;
                    activity.runOnUiThread(
                        activity::reload);
                } else {
                    activity.runOnUiThread(
                            () -> activity.addComment(justMadeComment));
                }
            } else {
                try {
                    // An interrupted sleep is ignored and polling carries on.
                    Thread.sleep(500L);
                } catch (final Exception e) {
                }
            }
        }
    }
}
