/*
 * Plays a local chat video with the platform VideoView. A missing path closes the screen, and a
 * missing title falls back to a fixed string.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyrotia.audioguide.solothurn.R;

/**
 * Plays a chat video, a file of the chat's media (extra "videoUrl"), with the player's controls;
 * the extra "title" names it in the bar.
 */
public class SlideShowChatActivity extends ChatCommonParentActivity {
    public VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // Finishes before setContentView, so no empty player is shown.
        if (videoUrl == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_slide_show_chat);
        String title = getIntent().getStringExtra("title");
        setActionBarTitle(title != null ? title : getString(R.string.chat_video_title));
        videoView = findViewById(R.id.videoView);
        // The MediaController gives the user play, pause and seek controls over the VideoView.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoUrl);
        // Asks for playback right away; VideoView begins once the file is prepared.
        videoView.start();
    }
}
