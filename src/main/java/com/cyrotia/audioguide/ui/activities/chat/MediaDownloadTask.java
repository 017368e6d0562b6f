/*
 * Fetches an encrypted chat media file over HTTPS with a bearer token and saves the raw bytes in
 * the download directory. It opens them as a libsodium sealed box with the Base64 key pair and
 * writes the plaintext to filePath. run releases everything it opens in finally, deletes the
 * encrypted copy and reports through ActivityDispatchRunnable on the UI thread.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.os.HandlerThread;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.AGApplication;
import com.goterl.lazysodium.interfaces.Box;

import log.Logger;
import app.prefs.PreferencesManager;
import storage.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;

/**
 * Downloads one sealed-box encrypted chat media file, decrypts it to filePath and posts exactly
 * one UI callback, to the chat room (kind 0) or to the history (kind 1). Runs on workerThread and
 * quits that thread when done.
 */
public final class MediaDownloadTask implements Runnable {
    public final ChatCommonParentActivity messagesActivity;
    public final String filePath;
    public final String mediaId;
    public final String publicKey;
    public final String secretKey;
    public final Activity activity;
    public final ProgressBar progressBar;
    public final String mediaType;
    public final View anchorView;
    public final HandlerThread workerThread;
    /**
     * 0 routes the result to CustomHolderMessagesActivity and any other value to
     * MessagesHistoryActivity; messagesActivity must be an instance of the matching class.
     */
    public final int kind;

    public MediaDownloadTask(ChatCommonParentActivity messagesActivity, String filePath, String mediaId,
                             String publicKey, String secretKey, Activity activity,
                             ProgressBar progressBar, String mediaType, View anchorView,
                             HandlerThread workerThread, int kind) {
        this.messagesActivity = messagesActivity;
        this.filePath = filePath;
        this.mediaId = mediaId;
        this.publicKey = publicKey;
        this.secretKey = secretKey;
        this.activity = activity;
        this.progressBar = progressBar;
        this.mediaType = mediaType;
        this.anchorView = anchorView;
        this.workerThread = workerThread;
        this.kind = kind;
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        File encFile = null;
        // Set once the catch has posted the failure callback, so finally does not post a second
        // one.
        boolean dispatchHandled = false;

        try {
            URL downloadUrl;

            String filename = filePath;
            // Only the last path segment names the encrypted copy: in "/data/x/img.jpg" the last
            // slash is at 7, giving "img.jpg", stored as "img.jpg_". A path with no slash (-1) or
            // only a leading one (0) is used whole.
            int filenameStart = filePath.lastIndexOf("/");
            if (filenameStart > 0) {
                filename = filePath.substring(filenameStart + 1);
            }

            String chatProfileId = PreferencesManager.instance.getChatProfileId();
            // With a chat profile id, the URL gets that id as an extra path segment; without one,
            // only the media id is used.
            if (chatProfileId != null) {
                downloadUrl = new URL(
                    "https://chat-server.example/rest/chat/media/" + mediaId + "/" +
                        PreferencesManager.instance.getChatProfileId()
                );
            } else {
                downloadUrl = new URL(
                    "https://chat-server.example/rest/chat/media/" + mediaId
                );
            }

            conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            String accessToken = PreferencesManager.instance.getTokenForChat();
            if (accessToken == null) {
                accessToken = HotelInfoPreferences.getToken();
            }
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "keep-alive");

            inputStream = conn.getInputStream();

            if (inputStream != null) {
                encFile = FileStorage.writeToFile(
                    inputStream,
                    AppUtils.downloadDir,
                    filename + "_"
                );
                if (encFile != null) {
                    byte[] encryptedBytes = FileUtils.readFileToByteArray(encFile);
                    byte[] publicKeyBytes = Base64.decode(publicKey, Base64.NO_WRAP);
                    byte[] secretKeyBytes = Base64.decode(secretKey, Base64.NO_WRAP);
                    // a sealed box carries SEALBYTES extra bytes (ephemeral public key and MAC)
                    byte[] decryptedBytes = new byte[encryptedBytes.length - Box.SEALBYTES];
                    // cryptoBoxSealOpen returns false for a wrong key pair or altered data, and
                    // assertTrue turns that into an AssertionError, which is why the catch also
                    // takes Error. With SEALBYTES at 48, a 1048-byte download gives 1000 plaintext
                    // bytes; a download shorter than 48 bytes makes the array size negative and
                    // throws before this call.
                    Assert.assertTrue(AGApplication.lazySodium.cryptoBoxSealOpen(
                        decryptedBytes, encryptedBytes, encryptedBytes.length, publicKeyBytes, secretKeyBytes
                    ));
                    try (FileOutputStream fos = new FileOutputStream(filePath)) {
                        fos.write(decryptedBytes);
                    }
                }
            }
        } catch (Exception | Error ex) {
            // Any exception or error from building the URL to writing the plaintext ends up here.
            // The failure callback has the same arguments as the success one, except for an empty
            // media type.
            Logger.error("MessagesHistoryActivity", "Exception!!!", ex);
            dispatchHandled = true;
            activity.runOnUiThread(new ActivityDispatchRunnable(
                messagesActivity, progressBar, "", activity, filePath, anchorView, mediaId, kind));
        } finally {
            if (encFile != null) {
                // The encrypted copy is removed whether decryption worked or not.
                encFile.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Logger.error("MessagesHistoryActivity", "On close stream", ex);
                }
            }
            // Reached without a failure only once the decrypted file is written: a missing stream
            // or an unsaved file throws above.
            if (!dispatchHandled) {
                // This goes to the room's onMediaDownloaded (kind 0) or the history's
                // handleItemClick (kind 1), with mediaId passed as the message id.
                activity.runOnUiThread(new ActivityDispatchRunnable(
                    messagesActivity, progressBar, mediaType, activity, filePath, anchorView, mediaId, kind));
            }

            // quitSafely ends the worker's looper after the messages already due have run;
            // anything posted to it later is not run.
            workerThread.quitSafely();
        }
    }
}
