package com.cyrotia.audioguide.ui.activities.hotels;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import app.prefs.PreferencesManager;
import log.Logger;

/**
 * The hotel's journal read aloud: its entries play one after another with their title; after the
 * last one the journal's texts show.
 */
public class JournalPlaybackActivity extends AGActionBarActivity {
    static final String JOURNAL_URL = "https://api.example/rest/journal/";

    // One entry of the journal
    public static final class Entry {
        public String title;
        public String text;
        public String audio;
    }

    // The views of the journal's texts
    public static final class ViewHolder {
        public View contentLayout;
        public TextView contentText;
    }

    public List<Entry> entries;
    public int current;
    public boolean paused;
    public MediaPlayer player;
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Plays the next entry, if any
    public final Runnable playbackRunnable = () -> {
        if (++current < entries.size()) {
            playCurrent();
        }
    };
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
            handler.postDelayed(this, 250);
        }
    };
    public View controlsView;
    public View progressView;
    public ImageView playButton;
    public SeekBar seekBar;
    public TextView entryTitle;
    public final ViewHolder viewHolder = new ViewHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_playback);
        controlsView = findViewById(R.id.journalControls);
        progressView = findViewById(R.id.journalProgress);
        playButton = findViewById(R.id.journalPlay);
        seekBar = findViewById(R.id.journalSeekBar);
        entryTitle = findViewById(R.id.journalEntryTitle);
        viewHolder.contentLayout = findViewById(R.id.journalContent);
        viewHolder.contentText = findViewById(R.id.journalContentText);
        playButton.setOnClickListener(new PlaybackToggleClickListener(this));
        seekBar.setOnSeekBarChangeListener(new JournalSeekBarListener(this));
        String url = JOURNAL_URL + PreferencesManager.instance.getHotelId() + "?language=" + PreferencesManager.instance.getCurrentLanguage();
        new Thread(() -> {
            ResponseHolder answer = HttpRequestHelper.sendHttpGetRequest(url, new TypeToken<List<Entry>>() {
            }.getType());
            runOnUiThread(() -> onJournalLoaded(answer));
        }).start();
    }

    @SuppressWarnings("unchecked")
    private void onJournalLoaded(ResponseHolder answer) {
        if (answer.getResponseCode() != null) {
            // -1: no answer came; else the server's error
            showToast(getString(answer.getResponseCode() == -1 ? R.string.network_unavailable : R.string.something_went_wrong));
            return;
        }
        entries = (List<Entry>) answer.getResponse();
        StringBuilder texts = new StringBuilder();
        for (Entry entry : entries) {
            texts.append(entry.title).append('\n').append(entry.text).append("\n\n");
        }
        viewHolder.contentText.setText(texts.toString().trim());
        current = 0;
        playCurrent();
        handler.post(progressRunnable);
    }

    // Plays the current entry: on from where it was paused, else from its start
    public void playCurrent() {
        playButton.setImageResource(R.drawable.pause_28_blue);
        if (player != null && player.getCurrentPosition() > 0 && player.getCurrentPosition() < player.getDuration()) {
            player.start();
            return;
        }
        Entry entry = entries.get(current);
        entryTitle.setText(entry.title);
        controlsView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(current == entries.size() - 1
                ? new PlaybackCompletionShowListener(this) : new PlaybackCompletionListener(this));
        player.setOnPreparedListener(prepared -> {
            seekBar.setMax(prepared.getDuration());
            if (!paused) {
                prepared.start();
            }
        });
        try {
            player.setDataSource(entry.audio);
            player.prepareAsync();
        } catch (IOException e) {
            Logger.error("JournalPlaybackActivity", "Exception!!!", e);
        }
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    // The seek bar and the time follow the playback; a pause takes effect here
    public void refreshProgress() {
        if (player == null) {
            return;
        }
        if (paused && player.isPlaying()) {
            player.pause();
        }
        seekBar.setProgress(player.getCurrentPosition());
        ((TextView) progressView).setText(String.format(Locale.ROOT, "%d:%02d", player.getCurrentPosition() / 60000,
                player.getCurrentPosition() / 1000 % 60));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
        }
    }
}
