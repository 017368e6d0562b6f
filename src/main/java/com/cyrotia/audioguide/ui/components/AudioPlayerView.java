/*
 * A seek bar that polls the player every half second for its duration and position, and seeks the
 * player when the user drags it.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import player.AudioPlayerManager;

/**
 * The POI page's audio player: where the playing audio file stands; moving it seeks.
 */
public class AudioPlayerView extends SeekBar implements Runnable, SeekBar.OnSeekBarChangeListener {
    static final long UPDATE_MS = 500;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
        // Starts the polling loop; each run posts the next one, until release() removes it.
        post(this);
    }

    @Override
    public void run() {
        setMax(AudioPlayerManager.instance.getDuration());
        setProgress(AudioPlayerManager.instance.getPosition());
        postDelayed(this, UPDATE_MS);
    }

    // Stops following the player
    public void release() {
        removeCallbacks(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's moves seek; the progress set by run() also calls this method, but with
        // fromUser false.
        if (fromUser) {
            AudioPlayerManager.instance.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
