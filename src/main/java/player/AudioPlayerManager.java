/*
 * Keeps one guide at a time. A PlayPauseEvent from the bus reaches playPause, which pauses or
 * resumes the current POI or calls play for another one. play releases the old player and engine,
 * then either builds a TextToSpeech whose init callback calls say, or starts playTrack at track 0,
 * whose completion listener chains each next file. The shared fields poi, speech, track, prepared
 * and ttsReady are set by play and cleared by release and stop. Every change ends in changed(),
 * and readers such as getPosition check prepared first, because a MediaPlayer is usable only once
 * prepareAsync has finished.
 */
package player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.prefs.PreferencesManager;
import eventbus.EventBus;
import events.AudioStartedEvent;
import events.PlayPauseEvent;
import events.TtsStartedEvent;
import log.Logger;
import map.PoiItem;

/**
 * Plays a POI's guide: its audio files one after another, or its texts read aloud when it has no
 * audio files (or the user switched to speech). A PlayPauseEvent for a POI starts its guide, or
 * pauses and resumes it when it is the one playing; one without a POI pauses the guide. The screens
 * hear AudioStartedEvent or TtsStartedEvent when a guide starts, and their listeners each change.
 */
public final class AudioPlayerManager {
    /**
     * Built once when the class loads; its constructor subscribes to PlayPauseEvent, so the bus is
     * heard from then on.
     */
    public static final AudioPlayerManager instance = new AudioPlayerManager();

    public interface PlaybackListener {
        void onPlaybackChanged();
    }

    private enum State { STOPPED, PLAYING, PAUSED }

    /**
     * Screens add and remove themselves through getListeners.
     */
    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    private State state = State.STOPPED;
    private PoiItem poi;
    /**
     * True while the POI's texts are read instead of its audio files; it chooses whether pause and
     * resume act on tts or on player.
     */
    private boolean speech;
    private MediaPlayer player;
    /**
     * Set only by the prepared callback of the current player and cleared by release, so a player
     * still loading is never paused, started, sought or asked its position.
     */
    private boolean prepared;
    /**
     * Index into the POI's audio file list of the file now playing; the completion listener moves
     * it on.
     */
    private int track;
    private TextToSpeech tts;
    /**
     * True once the engine's init callback reported success; resume speaks again only when it is.
     */
    private boolean ttsReady;

    private AudioPlayerManager() {
        EventBus.getInstance().register(PlayPauseEvent.class, event -> playPause(((PlayPauseEvent) event).poiId));
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public boolean isPaused() {
        return state == State.PAUSED;
    }

    public boolean isStopped() {
        return state == State.STOPPED;
    }

    public List<PlaybackListener> getListeners() {
        return listeners;
    }

    private void playPause(String poiId) {
        // A null poiId means whatever guide is current. For example, with POI "a" playing, an
        // event with no id or with "a" pauses it, while one with "b" is not current and starts b's
        // guide.
        boolean current = poi != null && (poiId == null || poiId.equals(poi.getId()));
        // Pausing speech stops the engine, which cannot hold its place, so a resume reads the
        // whole text again through say.
        if (current && state == State.PLAYING) {
            state = State.PAUSED;
            if (speech && tts != null) {
                tts.stop();
            } else if (prepared) {
                player.pause();
            }
            changed();
        } else if (current && state == State.PAUSED && poiId != null) {
            state = State.PLAYING;
            if (speech && ttsReady) {
                say();
            } else if (!speech && prepared) {
                player.start();
            }
            changed();
        } else if (poiId != null) {
            PoiItem item = AppData.getInstance().getPoiById(poiId);
            if (item != null) {
                play(item, item.getAudioFiles().isEmpty());
            }
        }
    }

    // The same POI's guide in speech, or back in its audio files
    public void switchMode(boolean toSpeech) {
        // Acts only on the current POI and only on a real change of mode, and returns to audio
        // only when the POI has files; play then restarts the guide from its beginning in the new
        // mode.
        if (poi != null && speech != toSpeech && (toSpeech || !poi.getAudioFiles().isEmpty())) {
            play(poi, toSpeech);
        }
    }

    private void play(PoiItem item, boolean speech) {
        // The previous player or engine is freed first, so at most one of them exists at a time.
        release();
        poi = item;
        this.speech = speech;
        // State is PLAYING before the engine or player is ready, and their callbacks start only if
        // it still is, so a pause made during loading holds.
        state = State.PLAYING;
        if (speech) {
            // The engine starts asynchronously; its callback either stops the guide when init
            // failed, or sets the app's current language and speaks.
            tts = new TextToSpeech(AGApplication.context, status -> {
                ttsReady = status == TextToSpeech.SUCCESS;
                if (!ttsReady) {
                    stop();
                } else if (state == State.PLAYING) {
                    tts.setLanguage(Locale.forLanguageTag(PreferencesManager.instance.getCurrentLanguage()));
                    say();
                }
            });
            tts.setOnUtteranceProgressListener(new SpeechEnd());
        } else {
            track = 0;
            playTrack();
        }
        // Posted before the file or engine is ready, so screens hear of the start at once.
        EventBus.getInstance().post(speech ? new TtsStartedEvent() : new AudioStartedEvent());
        changed();
    }

    private void playTrack() {
        String name = poi.getAudioFiles().get(track);
        File file = JsonRequestHelper.imageFile(name);
        player = new MediaPlayer();
        prepared = false;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (state == State.PLAYING) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            // The finished player is released before the next is built, so the field only ever
            // holds the live one. With two files, track 0 ends and 1 < 2 plays track 1; then 2 < 2
            // fails and stop ends the guide.
            if (++track < poi.getAudioFiles().size()) {
                mp.release();
                playTrack();
            } else {
                stop();
            }
        });
        try {
            // A file already on the device is played from there; otherwise the media address is
            // streamed.
            player.setDataSource(file.exists() ? file.getPath() : AppData.getInstance().getMediaUrl(name));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Logger.error("AudioPlayerManager", "Exception!!!", e);
            stop();
        }
    }

    private void say() {
        // QUEUE_FLUSH drops anything still being spoken; the POI id is the utterance id that
        // SpeechEnd receives.
        tts.speak(getSpokenText(), TextToSpeech.QUEUE_FLUSH, null, poi.getId());
    }

    // Back to stopped once the text is read (the engine tells it on its own thread)
    private final class SpeechEnd extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            // Posted to the main thread, so stop runs where all other state changes happen; the
            // check skips it when the guide was paused or turned to audio in the meantime.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (speech && state == State.PLAYING) {
                    stop();
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            // An engine error ends the guide the same way as the end of the text.
            onDone(utteranceId);
        }
    }

    // The text read aloud: the POI's name and descriptions; null unless a POI is read
    public String getSpokenText() {
        if (poi == null || !speech) {
            return null;
        }
        // Joins the name, the description and the long description (its markup turned into text)
        // with ". ". For example, name "Tower" and description "Old" give "Tower. Old"; trim drops
        // the outer spaces.
        StringBuilder text = new StringBuilder(poi.getName()).append(". ").append(poi.getDescription());
        if (poi.getLongDescriptionHtml() != null) {
            text.append(". ").append(Html.fromHtml(poi.getLongDescriptionHtml(), Html.FROM_HTML_MODE_LEGACY));
        }
        return text.toString().trim();
    }

    // Where the playing audio file stands, and its length, in milliseconds
    public int getPosition() {
        // Zero until the file is prepared, and also while speech or nothing plays.
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public void stop() {
        release();
        // Clearing poi makes the next PlayPauseEvent start a guide instead of resuming one.
        poi = null;
        state = State.STOPPED;
        changed();
    }

    /**
     * Shared by play and stop; it leaves poi and state to its caller.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        ttsReady = false;
    }

    private void changed() {
        // A copy is walked, so a listener may add or remove itself through getListeners while
        // being told.
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackChanged();
        }
    }
}
