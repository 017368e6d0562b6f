/*
 * Records the microphone into outputPath. start wires the two images: a tap on the start image
 * runs record, which reports the start and then prepares and starts a MediaRecorder, and a tap on
 * the stop image calls stop(false). stop releases the recorder and reports the take through the
 * callback as finished, or as cancelled with its file deleted. The host sets the public callback
 * and outputPath before the first tap.
 */
package recorder;

import android.app.Activity;
import android.media.MediaRecorder;
import android.widget.ImageView;

import java.io.File;

import log.Logger;

/**
 * Records a voice message with the microphone: a tap on the start image begins (the callback
 * sets outputPath first), one on the stop image ends it; stop(true) cancels and deletes it.
 * The file is AAC in an mp4 container.
 */
public final class SoundRecorder {
    public interface Callback {
        void onRecordCancelled();

        void onRecordFinished();

        void onRecordStarted();
    }

    public Callback callback;
    public String outputPath;
    private final Activity activity;
    private final ImageView startImage;
    private final ImageView stopImage;
    private MediaRecorder mediaRecorder;

    public SoundRecorder(Activity activity, ImageView startImage, ImageView stopImage, Object options) {
        this.activity = activity;
        this.startImage = startImage;
        this.stopImage = stopImage;
    }

    // Lets the start and stop images begin and end the recording
    public void start() {
        startImage.setOnClickListener(v -> record());
        stopImage.setOnClickListener(v -> stop(false));
    }

    private void record() {
        // A second tap on start while recording is ignored.
        if (mediaRecorder != null) {
            return;
        }
        // Reported before the recorder is built, so a failure below is followed by
        // onRecordCancelled.
        callback.onRecordStarted();
        try {
            mediaRecorder = new MediaRecorder(activity);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Logger.error("SoundRecorder", "Exception!!!", e);
            // Any setup failure counts as a cancel: the recorder, if built, is released and the
            // partial file deleted.
            stop(true);
        }
    }

    // Ends the recording: kept and reported finished, or deleted and reported cancelled
    public void stop(boolean cancel) {
        if (mediaRecorder != null) {
            try {
                // stop throws when no audio was captured, for example on a tap right after start;
                // such a take is treated as cancelled.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                cancel = true;
            }
            mediaRecorder.release();
            mediaRecorder = null;
        } else {
            // With no recording running, stop still reports a cancel and deletes any file at
            // outputPath.
            cancel = true;
        }
        if (cancel) {
            if (outputPath != null) {
                new File(outputPath).delete();
            }
            callback.onRecordCancelled();
        } else {
            callback.onRecordFinished();
        }
    }
}
