/*
 * Registers one listener for mute and volume events on the EventBus. It then writes raw values
 * straight into PreferencesManager's shared preferences. The checks confirm that its change
 * handling posts the events and sets the AudioManager ringer mode: vibrate when muted, normal when
 * not.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eventbus.EventBus;
import events.Event;
import events.EventListener;
import events.MuteChangedEvent;
import events.VolumeChangedEvent;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {
    @Test
    public void muteAndVolumeChangesArePostedAndMuteSetsTheRinger() {
        List<Event> events = new ArrayList<>();
        // Events are collected in arrival order, so index 0 is the mute-on event and index 2
        // assumes mute-off posted exactly one event in between.
        EventListener listener = events::add;
        EventBus.getInstance().register(MuteChangedEvent.class, listener);
        EventBus.getInstance().register(VolumeChangedEvent.class, listener);
        PreferencesManager preferences = PreferencesManager.instance;

        // commit writes synchronously, so the change handling has run before the next line reads
        // the events and the ringer.
        preferences.preferences.edit().putBoolean("mute", true).commit();
        assertTrue(((MuteChangedEvent) events.get(0)).muted);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, preferences.audioManager.getRingerMode());

        preferences.preferences.edit().putBoolean("mute", false).commit();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, preferences.audioManager.getRingerMode());

        preferences.preferences.edit().putInt("audio_volume", 40).commit();
        assertTrue(events.get(2) instanceof VolumeChangedEvent);
        // The bus is a shared singleton, so the listener is removed to stop it collecting events
        // elsewhere.
        EventBus.getInstance().unregister(MuteChangedEvent.class, listener);
        EventBus.getInstance().unregister(VolumeChangedEvent.class, listener);
    }
}
