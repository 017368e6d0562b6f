/*
 * Shows the player's spoken text and updates it whenever the player notifies its listeners.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import player.AudioPlayerManager;

/**
 * The POI page's speech player: the text being read aloud.
 */
public class TTSPlayerView extends TextView implements AudioPlayerManager.PlaybackListener {
    public TTSPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AudioPlayerManager.instance.getListeners().add(this);
        // Shows the current text at once instead of waiting for the next change.
        onPlaybackChanged();
    }

    @Override
    public void onPlaybackChanged() {
        setText(AudioPlayerManager.instance.getSpokenText());
    }

    // Stops following the player
    public void release() {
        // Without this call, the player's listener list keeps the view and keeps setting its text.
        AudioPlayerManager.instance.getListeners().remove(this);
    }
}
