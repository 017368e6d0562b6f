package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.audioguide.solothurn.R;

// When the button was touched...
public final class PlaybackToggleClickListener implements View.OnClickListener {

    public final JournalPlaybackActivity activity;

    public PlaybackToggleClickListener(JournalPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Resuming needs a non-empty entry list. With null or empty entries the click is ignored
        // and paused stays true.
        if (activity.paused) {
            // Currently paused, so resume if there is anything to play...
            if (activity.entries != null
                    && activity.entries.size() != 0) {
                activity.paused = false;
                // Actual playing of current
                activity.playCurrent();
            }
        } else {
            // Currently playing, so pause...
            activity.paused = true;
            // Only the pause branch changes the icon here; resuming leaves it to playCurrent.
            activity.playButton.setImageResource(
                    R.drawable.play_28_blue);
        }
    }
}
