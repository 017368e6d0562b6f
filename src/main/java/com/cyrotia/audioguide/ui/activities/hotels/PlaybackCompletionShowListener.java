package com.cyrotia.audioguide.ui.activities.hotels;

import android.media.MediaPlayer;
import android.view.View;

/* Upon playback completion, hide the playback views, show the content view
 * and schedule the next step.
 */
public final class PlaybackCompletionShowListener implements MediaPlayer.OnCompletionListener {

    public final JournalPlaybackActivity activity;

    public PlaybackCompletionShowListener(JournalPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        activity.controlsView.setVisibility(View.GONE);
        activity.progressView.setVisibility(View.GONE);
        activity.viewHolder.contentLayout.setVisibility(View.VISIBLE);
        // Unlike PlaybackCompletionListener, this also shows the content layout. The next step is
        // posted 100 ms later rather than run inside the callback.
        activity.handler.postDelayed(activity.playbackRunnable, 100L);
    }
}
