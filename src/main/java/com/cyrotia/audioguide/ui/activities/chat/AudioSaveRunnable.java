/*
 * Runs on a worker HandlerThread once an audio recording is saved under fileName. It builds an
 * AUDIO chat entry for the file and adds it to the message list only when AppUtils.backgroundCount
 * reads zero. It sends the entry to the server when the network is available. Any failure shows a
 * send error and is logged, and the worker thread is stopped in every case.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.HandlerThread;

import log.Logger;
import network.NetworkUtils;

import java.util.ArrayList;

public final class AudioSaveRunnable implements Runnable {

    public final HandlerThread workerThread;
    public final String fileName;
    public final CustomHolderMessagesActivity.SaveTask task;
    public final int duration;

    public AudioSaveRunnable(CustomHolderMessagesActivity.SaveTask task, String fileName, int duration, HandlerThread workerThread) {
        super();
        this.task = task;
        this.fileName = fileName;
        this.duration = duration;
        this.workerThread = workerThread;
    }

    @Override
    public final void run() {
        try {
            // The entry is tagged with the ".mp4" extension and keeps the recording's duration as
            // passed to the constructor.
            ChatEntry message = task.getActivity().createChatMessage(fileName, "AUDIO", ".mp4", duration);
            if (AppUtils.backgroundCount.get() == 0) {
                // run() is on the worker thread, so the list change is posted to the UI thread.
                task.getActivity().runOnUiThread(() -> task.getActivity().addMessageToList(message));
            }
            if (NetworkUtils.isNetworkAvailable()) {
                // sendMessagesToServer takes a list, so the single entry is wrapped in one.
                ArrayList<ChatEntry> messagesToSend = new ArrayList<>();
                messagesToSend.add(message);
                task.getActivity().sendMessagesToServer(messagesToSend);
            }
        } catch (Exception x) {
            task.getActivity().runOnUiThread(() -> task.getActivity().showSendError());
            Logger.error(
                    "CustomHolderMessagesActivity",
                    "Exception!!!",
                    x
            );
        } finally {
            // The finally block stops the thread's looper on success and on failure alike.
            // quitSafely still lets messages already due run first.
            workerThread.quitSafely();
        }
    }
}
