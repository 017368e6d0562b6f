/*
 * When told a photo was taken, moves the file named in the "picture" extra into the current
 * hotel's album and writes the "comment" extra beside it as a UTF-8 ".txt" of the same name. Both
 * steps run under a shared lock. The result is posted to the main thread as a success or failure
 * message.
 */
package com.cyrotia.audioguide.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.prefs.PreferencesManager;
import background.MessageTask;
import background.ShowSaveFailedMessage;
import log.Logger;

/**
 * Keeps a photo the user took, with its comment, in the hotel's album (files/photos/<hotel>), then
 * says whether that worked.
 */
public final class PictureTakenReceiver extends BroadcastReceiver {
    // Guards the album
    public static final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        File picture = new File(intent.getStringExtra("picture"));
        File album = new File(context.getFilesDir(), "photos/" + PreferencesManager.instance.getHotelId());
        boolean saved;
        synchronized (lock) {
            File kept = new File(album, picture.getName());
            // isDirectory is checked first because mkdirs returns false for a folder that already
            // exists; the photo is moved, not copied.
            saved = (album.isDirectory() || album.mkdirs()) && picture.renameTo(kept);
            if (saved) {
                try (FileOutputStream comment = new FileOutputStream(new File(album, picture.getName() + ".txt"))) {
                    comment.write(intent.getStringExtra("comment").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    Logger.error("PictureTakenReceiver", "Exception!!!", e);
                    // A failed comment counts as a failed save, although the photo has already
                    // been moved into the album.
                    saved = false;
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(saved ? MessageTask.PHOTO_SAVED : ShowSaveFailedMessage.INSTANCE);
    }
}
