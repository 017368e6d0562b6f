/*
 * When a journal track finishes, hides the controls and progress views and posts the activity's
 * playbackRunnable to its handler after 100 ms.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.media.MediaPlayer;
import android.view.View;

/* Upon playback completion, hide the playback views and schedule the next step.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final JournalPlaybackActivity activity;

    public PlaybackCompletionListener(JournalPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        activity.controlsView.setVisibility(View.GONE);
        activity.progressView.setVisibility(View.GONE);
        // Posting lets the completion callback return first. The next step then runs on the
        // handler's thread 100 ms later.
        activity.handler.postDelayed(activity.playbackRunnable, 100L);
    }
}
