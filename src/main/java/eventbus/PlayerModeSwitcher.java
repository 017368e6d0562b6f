/*
 * A shared switch that passes true (text read aloud) or false (audio files) to
 * AudioPlayerManager's shared instance through switchMode.
 */
package eventbus;

import player.AudioPlayerManager;

/**
 * Switches the POI's guide that plays between its audio files and its texts read aloud.
 */
public final class PlayerModeSwitcher {
    public static final PlayerModeSwitcher instance = new PlayerModeSwitcher();

    public void switchToTts() {
        AudioPlayerManager.instance.switchMode(true);
    }

    public void switchToAudio() {
        AudioPlayerManager.instance.switchMode(false);
    }
}
