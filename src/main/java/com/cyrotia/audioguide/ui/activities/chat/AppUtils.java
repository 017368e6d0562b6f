/*
 * Static state shared by the chat screens, plus key helpers over lazysodium's crypto_box. A key
 * pair is made and handed out as two Base64 strings, and seal and sealTo encrypt raw bytes or a
 * Base64 key to a Base64 public key.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.util.Base64;
import android.view.View;

import com.cyrotia.audioguide.AGApplication;
import com.goterl.lazysodium.interfaces.Box;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Assert;

/**
 * The chat's shared state and its keys. Keys travel as Base64 (no wrap); a sealed box
 * (crypto_box_seal) is 48 bytes longer than what it seals.
 */
public final class AppUtils {
    // Media being prepared for sending; while any is, new messages are not added to the open list
    public static final AtomicInteger backgroundCount = new AtomicInteger();
    // The chat's error view, hidden once the server has answered with hotels
    public static View chatErrorView;
    // The chat's media files and their downloads (set at start)
    public static String mediaDirectory;
    public static String downloadDir;

    /**
     * Only static members, so no instance is ever made.
     */
    private AppUtils() {
    }

    // A new crypto_box key pair: {public, secret}
    public static String[] getChatKeyPair() {
        byte[] publicKey = new byte[Box.PUBLICKEYBYTES];
        byte[] secretKey = new byte[Box.SECRETKEYBYTES];
        // A false result from lazysodium throws AssertionError, so callers never get back the
        // unfilled arrays.
        Assert.assertTrue(AGApplication.lazySodium.cryptoBoxKeypair(publicKey, secretKey));
        return new String[]{Base64.encodeToString(publicKey, Base64.NO_WRAP), Base64.encodeToString(secretKey, Base64.NO_WRAP)};
    }

    // The bytes sealed to the public key
    public static byte[] seal(byte[] message, String publicKey) {
        // The output buffer is sized exactly: a 32-byte key gives 32 + 48 = 80 sealed bytes.
        byte[] sealed = new byte[message.length + Box.SEALBYTES];
        Assert.assertTrue(AGApplication.lazySodium.cryptoBoxSeal(sealed, message, message.length,
                Base64.decode(publicKey, Base64.NO_WRAP)));
        return sealed;
    }

    // A Base64 key sealed to the public key, in Base64
    public static String sealTo(String key, String publicKey) {
        // Decodes, seals and re-encodes, so input and output are both NO_WRAP Base64; a malformed
        // key string fails in Base64.decode.
        return Base64.encodeToString(seal(Base64.decode(key, Base64.NO_WRAP), publicKey), Base64.NO_WRAP);
    }
}
