/*
 * Converts a picked video to an .mp4 named after fileName on a worker thread and sends it through
 * the activity when conversion works. Failures are reported on the UI thread. Whether sending
 * succeeds or fails, a kind-3 runnable is posted and workerThread is quit.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.HandlerThread;

import app.callbacks.UiTask;
import com.cyrotia.audioguide.solothurn.R;

import log.Logger;
import app.webrtc.ReleaseRunnable;
import app.webrtc.SignalingRunnable;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;

public final class VideoAttachTask implements Runnable {
    public final CustomHolderMessagesActivity activity;
    public final String fileName;
    public final File file;
    public final HandlerThread workerThread;

    public VideoAttachTask(CustomHolderMessagesActivity activity, String fileName,
                           File file, HandlerThread workerThread) {
        this.activity = activity;
        this.fileName = fileName;
        this.file = file;
        this.workerThread = workerThread;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new UiTask(activity, 2));

        boolean conversionSuccess = false;
        try {
            // The flag is set before conversion and cleared only by the conversion catch, so
            // sendVideoFile runs only when convert returned normally.
            conversionSuccess = true;
            String outputName = fileName + ".mp4";
            try {
                new VideoConverter().convert(file, outputName);
            } catch (Throwable e) {
                conversionSuccess = false;
                // Only an exception whose text contains AudioTrackMissing adds the audio-track
                // message; otherwise the toast is a space followed by the cannot-insert text.
                String toastMsg = e.toString().contains("AudioTrackMissing")
                    ? activity.getResources().getString(R.string.chat_file_audio_track_not_found) : "";
                toastMsg += " " + activity.getResources().getString(R.string.chat_file_cannot_insert);
                // The lambda needs a separate final copy because toastMsg is reassigned.
                String message = toastMsg;
                activity.runOnUiThread(() -> AGActionBarActivity.showToast(message));
            }
            if (conversionSuccess) {
                activity.sendVideoFile(fileName);
            }
        } catch (Throwable ex) {
            // Failures after conversion, such as in sendVideoFile, get the send-error UI and end
            // with SignalingRunnable. If reporting itself fails, ReleaseRunnable is posted instead
            // and that failure is rethrown.
            try {
                activity.runOnUiThread(activity::showSendError);
                Logger.error(CustomHolderMessagesActivity.class.getSimpleName(), "Exception!!!", ex);
            } catch (Throwable reportFailure) {
                activity.runOnUiThread(new ReleaseRunnable(activity, 3));
                workerThread.quitSafely();
                throw reportFailure;
            }
            activity.runOnUiThread(new SignalingRunnable(activity, 3));
            workerThread.quitSafely();
            return;
        }
        activity.runOnUiThread(new ReleaseRunnable(activity, 3));
        workerThread.quitSafely();
    }
}
