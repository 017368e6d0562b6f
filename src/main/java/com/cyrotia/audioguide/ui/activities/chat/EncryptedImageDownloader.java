/*
 * Downloads an encrypted chat image by media id, opens it as a libsodium sealed box with the given
 * key pair, writes the plaintext to path and shows it in the image view on the UI thread. The
 * ciphertext is first stored as a temporary file in the media directory, named after the last
 * segment of path, and that file is deleted in finally whatever the outcome. Any failure is logged
 * and leaves the view unchanged. The handler thread passed in is quit at the end of run.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.util.Base64;
import android.widget.ImageView;

import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.prefs.PreferencesManager;
import storage.FileStorage;
import log.Logger;
import org.apache.commons.io.FileUtils;
import org.junit.Assert;

public final class EncryptedImageDownloader implements Runnable {

    public final HandlerThread thread;
    public final String path;
    public final Activity activity;
    public final ImageView imageView;
    public final String mediaId;
    public final String publicKey;
    public final String secretKey;

    public EncryptedImageDownloader(HandlerThread thread, String path, Activity activity, ImageView imageView, String mediaId, String publicKey, String secretKey){
        this.thread = thread;
        this.path = path;
        this.activity = activity;
        this.imageView = imageView;
        this.mediaId = mediaId;
        this.publicKey = publicKey;
        this.secretKey = secretKey;
    }

    @Override
    public void run() {
        Drawable drawable = null;

        // Without both keys nothing is downloaded and drawable stays null. The thread is still quit
        // below.
        if(publicKey != null && secretKey != null) {

            Box.Native lazySodium = AGApplication.lazySodium;

            HttpURLConnection connection = null;
            InputStream inputStream = null;
            File encryptedOut = null;

            try {
                String filename = path;
                // Only the part after the last slash is kept, so /x/y/img.jpg gives img.jpg; a
                // path with no slash, or whose only slash is at index 0, is used whole.
                int slashIndex = filename.lastIndexOf("/");
                if (slashIndex > 0) {
                    filename = filename.substring(slashIndex + 1);
                }

                URL url = null;
                // The stored chat profile id, when there is one, is added as an extra path
                // segment.
                if (PreferencesManager.instance.getChatProfileId() != null) {
                    url = new URL("https://api.example/rest/chat/media/" +
                            mediaId + "/" + PreferencesManager.instance.getChatProfileId());
                } else {
                    url = new URL("https://api.example/rest/chat/media/" + mediaId);
                }
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                String token = PreferencesManager.instance.getTokenForChat();
                // Falls back to the hotel token when no chat token is stored.
                if (token == null) {
                    token = HotelInfoPreferences.getToken();
                }
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Connection", "keep-alive");
                inputStream = connection.getInputStream();

                if (inputStream != null) {
                    encryptedOut = FileStorage.writeToFile(inputStream, AppUtils.mediaDirectory, "ciphered_" + filename);

                    byte[] encrypted = FileUtils.readFileToByteArray(encryptedOut);
                    // Both keys are stored as Base64 without line breaks.
                    byte[] publicKeyBytes = Base64.decode(publicKey, Base64.NO_WRAP);
                    byte[] secretKeyBytes = Base64.decode(secretKey, Base64.NO_WRAP);
                    // A sealed box adds SEALBYTES (48) bytes, a 32-byte ephemeral public key plus a
                    // 16-byte MAC, so a 1048-byte download gives 1000 bytes of plaintext. A
                    // download shorter than that gives a negative size, which throws and is caught
                    // below.
                    byte[] decryptedMessage = new byte[encrypted.length - Box.SEALBYTES];
                    // A failed open returns false and the assertion throws an AssertionError, an
                    // Error, which is why the catch below also takes Error; no plaintext is
                    // written then.
                    Assert.assertTrue(lazySodium.cryptoBoxSealOpen(decryptedMessage, encrypted, encrypted.length, publicKeyBytes, secretKeyBytes));
                    try (FileOutputStream fos = new FileOutputStream(path)) {
                        fos.write(decryptedMessage);
                    }

                    // Decoded from the decrypted file just written; stays null if that file cannot
                    // be read as an image.
                    drawable = Drawable.createFromPath(path);
                }
            } catch (Exception | Error ex) {
                Logger.error("ImageDownloader","Exception!!!", ex);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        Logger.error("ImageDownloader", "On close stream", ex);
                    }
                }
                // Only the ciphered copy is removed; the decrypted file at path stays as the
                // cached image.
                if (encryptedOut != null) {
                    encryptedOut.delete();
                }
            }
        }

        if (drawable != null && activity != null && imageView != null) {
            final Drawable result = drawable;
            // Views may only be changed on the UI thread, so the drawable is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        imageView.setImageDrawable(result);
                    }catch(Exception e){
                        Logger.error("ImageDownloader","Exception!!!", e);
                    }
                }
            });
        }

        thread.quit();
    }
}
