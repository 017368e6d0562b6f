/*
 * Applies only user-driven seek bar moves to the playback screen: it seeks to the new progress,
 * then refreshes the shown progress. Changes made from code have fromUser false and are ignored,
 * so updating the bar does not seek again.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.widget.SeekBar;

public final class JournalSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final JournalPlaybackActivity activity;

    public JournalSeekBarListener(JournalPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            activity.seekTo(progress);
            activity.refreshProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
};
