/*
 * Records a video with MediaRecorder, using the surface of the SurfaceView as the camera preview.
 * A single button toggles between starting and stopping, and the recorder field being null or not
 * records which state the screen is in. Stopping always ends the screen. Only a clean stop sets
 * RESULT_OK, which the caller uses to send the file.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Button;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;

import log.Logger;
import storage.FileStorage;

/**
 * Records a video for the chat room with the camera and the microphone, the camera's picture on a
 * SurfaceView. The button starts and stops; the file is mediaDir/<name>.mp4, the name being the
 * extra "justGeneratedRandomString", and the screen ends with RESULT_OK once it is written.
 */
public class VideoWithSurfaceVwActivity extends AGActionBarActivity {
    /**
     * Null means "not recording"; the button's toggle and onDestroy both rely on this.
     */
    public MediaRecorder recorder;
    public String outputPath;
    public SurfaceView preview;
    public Button recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String name = extras == null ? null : extras.getString("justGeneratedRandomString");
        if (name == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_with_surface);
        // The directory must exist before MediaRecorder is given an output path inside it.
        FileStorage.ensureDirectory(BaseChatActivity.mediaDir);
        outputPath = BaseChatActivity.mediaDir + File.separator + name + ".mp4";
        preview = findViewById(R.id.videoPreview);
        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
    }

    public void startRecording() {
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // output file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(outputPath);
            // The preview surface must be set before prepare; a surface that is not yet created
            // makes prepare or start throw.
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recordButton.setText(R.string.chat_video_stop);
        } catch (Exception e) {
            Logger.error("VideoWithSurfaceVwActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
            // Releasing and clearing the recorder returns the button to "start", so a later tap
            // can try again.
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        try {
            // stop() throws when no valid data was recorded, for example when the stop comes right
            // after the start; RESULT_OK is then skipped.
            recorder.stop();
            setResult(RESULT_OK);
        } catch (Exception e) {
            Logger.error("VideoWithSurfaceVwActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        }
        recorder.release();
        recorder = null;
        // Finishes whether or not the stop worked; without RESULT_OK the caller sends nothing.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the camera and microphone if the screen is destroyed while still recording.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
