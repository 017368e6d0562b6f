/*
 * Keeps a local chat database in step with a chat server and handles the sealed-box encryption of
 * room keys and message text with the shared libsodium instance. ChatFetcher posts the stored
 * "from" date, language and profile id to the server. processServerResponse then applies the
 * answer under ChatDB.MONITOR in a fixed order: users, own key pair, hotels, new "from" date,
 * rooms, room users and messages. Decrypted room secret keys go into the "cipherKeys" preference
 * map, keyed by room id. ChatSender builds one JSON payload from unsent rows in its constructor;
 * call sends it, marks the payload's rows as sent and then checks and uploads pending own media.
 * addRoomUser and sealRoomKeyForUser create room key pairs and seal the room secret for each
 * member with that member's public key; processedIds, syncLock and syncing are static state shared
 * by all callers.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.SodiumAndroid;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.model.WorkingMode;
import com.cyrotia.model.WorkingPeriod;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;
import app.prefs.PreferencesManager;
import tabs.AppFragmentTabs;
import views.ViewUtils;

/**
 * Synchronisation of the chat database with the chat server: distribution of room keys,
 * fetching of updates and sending of local changes.
 */
public final class ChatSetup {

    /**
     * Set to true for the whole run of ChatSender.call and reset in its finally block. Because it
     * is volatile, other threads can read it without taking syncLock.
     */
    public static volatile boolean syncing = false;

    /**
     * Monitor that ChatSender.call holds for its entire body, so two senders never send or upload
     * at the same time.
     */
    public static final Object syncLock = new Object();

    /** Keeps track of processed message IDs to prevent duplicates (at most 200 are kept). */
    public static final Set<String> processedIds = Collections.newSetFromMap(
            new LinkedHashMap<String, Boolean>() {
                // LinkedHashMap calls this after every insertion. Returning true drops the eldest
                // entry in insertion order, because the map is built with the default constructor,
                // not in access order.
                @Override
                public final boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
                    // Caps the set at 200 ids: adding a 201st id evicts the first one added, so an
                    // old id can be processed again if the server sends it later.
                    return size() > 200;
                }
            });

    /**
     * Returns the live shared set itself, raw-typed, so anything a caller adds or removes changes
     * the message dedupe in processServerResponse.
     */
    public static Set getProcessedIds() {
        return processedIds;
    }

    /**
     * Adds or updates a user in a chat room with a newly generated room key pair and optionally
     * distributes the room key to the other room members.
     *
     * @param room The chat room to which the user is to be added.
     * @param user The user to be added to the chat room.
     * @param dateAdded The timestamp for when the user was added.
     * @param chatRoomMemberStatus The status of the user in the chat room, -1 to read it from the database.
     * @param addOrUpdateOthers true if other room members' keys should be updated.
     */
    public static void addRoomUser(ChatRoom room, ChatUser user, long dateAdded, int chatRoomMemberStatus, boolean addOrUpdateOthers) {
        // Room secret keys in Base64, keyed by room id. Changes made to this map reach the
        // preferences only through the putStringMap call further down.
        Map<String, String> cipherKeys = PreferencesManager.instance.getStringMap("cipherKeys");
        ChatDB chatDB = ChatDB.getInstance();

        // keyPair[0] is written as the room's key in the room row. keyPair[1] is sealed for the
        // user and kept in cipherKeys under the room id.
        String[] keyPair = AppUtils.getChatKeyPair();

        // -1 means "keep the status already stored". It has to be read here, before
        // deleteRoomUserEntry below removes the row that holds it.
        if (chatRoomMemberStatus == -1) {
            chatRoomMemberStatus = chatDB.getRoomUserStatus(room.id, user.id);
        }

        // A null or wrongly sized pair skips all encryption and falls through to storing the
        // member row with no room key.
        if (keyPair != null && keyPair.length == 2) {
            Box.Native sodium = AGApplication.lazySodium;

            try {
                // keyPair[1] is the room secret. It is sealed with the user's public key, so only
                // the holder of the matching user secret key can open it.
                byte[] roomSecretKey = Base64.decode(keyPair[1], Base64.NO_WRAP);
                byte[] userPublicKey = Base64.decode(user.publicKey, Base64.NO_WRAP);
                // A sealed box is always the input length plus Box.SEALBYTES (48 bytes in
                // libsodium). For example, a 32-byte secret key becomes an 80-byte sealed value.
                byte[] sealedKey = new byte[roomSecretKey.length + Box.SEALBYTES];
                boolean ok = sodium.cryptoBoxSeal(sealedKey, roomSecretKey, roomSecretKey.length, userPublicKey);
                // A false result throws AssertionError, which is an Error; the catch below takes
                // both Exception and Error, so the method falls back to the keyless row.
                Assert.assertTrue(ok);
                String sealedRoomKey = Base64.encodeToString(sealedKey, Base64.NO_WRAP);
                chatDB.changeChatRoomPublicKey(room.id, keyPair[0], "false");// false because new and not distributed among users

                // delete any related user chat room entry and add a new one
                chatDB.deleteRoomUserEntry(room.id, user.id);
                // Deleting first makes this "if not exist" insert always write the fresh values:
                // the new sealed key, sent flag "false" and the chosen status.
                chatDB.insertChatRoomUserIfNotExist(room.id, user.id,
                        room.hotelId, dateAdded, "false", sealedRoomKey, chatRoomMemberStatus);

                // The plain room secret is kept locally under the room id. decryptStoredMessages,
                // the message step of processServerResponse and sealRoomKeyForUser all read it
                // from here.
                cipherKeys.put(room.id, keyPair[1]);
                PreferencesManager.instance.putStringMap(cipherKeys, "cipherKeys");

                // The room pair was just replaced, so every other member needs the new secret
                // sealed for them. sealRoomKeyForUser reads it from cipherKeys, which already
                // holds the new value.
                if (addOrUpdateOthers) {
                    for (ChatRoomMember roomMember : chatDB.getAllChatUsersInChatRoom(room.id)) {
                        //omit the user who has just been added
                        if (!user.id.equals(roomMember.getUserId())) {
                            ChatFetcher.sealRoomKeyForUser(roomMember, cipherKeys);
                        }
                    }
                }
                // Returning here skips the keyless fallback below, which is meant only for the
                // no-pair and failure cases.
                return;
            } catch (Exception | Error e) {
                // Any failure while decoding, sealing or writing ends up here and is only logged
                // before the fallback.
                Logger.error("HttpUtility", "Exception!!!", e);
            }

            // Reached only after a failure. The room id is removed from the map read at the start
            // of the method; this removal is not followed by a putStringMap call.
            cipherKeys.remove(room.id);
        }

        // no key pair or failure: store the entry without a room key
        chatDB.deleteRoomUserEntry(room.id, user.id);
        // Without a usable pair the member still gets a row, with a null key, sent flag "false"
        // and the status resolved above.
        chatDB.insertChatRoomUserIfNotExist(room.id, user.id,
                room.hotelId, dateAdded, "false", null, chatRoomMemberStatus);
    }

    /**
     * Subscribes to updates on a specific chat topic.
     * @param topicName The name of the topic to subscribe to.
     */
    public static void subscribeToTopic(String topicName) {
        // Both the token and the topic are required; if either is null the method returns without
        // starting a thread.
        String token = PreferencesManager.instance.getPreferenceString("current_firebase_token");

        // Does nothing without a stored push token or a topic name. The task runs on a newly
        // started background thread, not on the caller's thread, which ends after it.
        if (token != null && topicName != null) {
            // Each call starts a new dedicated thread with its own Looper, so the caller never
            // blocks on the network subscription.
            HandlerThread thread = new HandlerThread("subscribeThread");
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            // The task gets the topic, the stored push token and the fixed argument 3.
            handler.post(new ChatBackgroundTask(topicName, token, 3));
            // quitSafely lets messages already posted, including the task above, run before the
            // looper stops; quit would drop the pending task.
            thread.quitSafely();
        }
    }

    /**
     * A callable class responsible for fetching updates from the chat server.
     */
    public static final class ChatFetcher implements Callable<String> {

        /** Timestamp of the last successful synchronization. */
        public static long lastSyncTime;
        /** Parameters for the API request. */
        public final HashMap requestParams;

        /**
         * The constructor prepares crypto, records the call time and freezes the request
         * parameters. A ChatFetcher therefore always asks for changes since the date stored when
         * it was built, not when call runs.
         */
        public ChatFetcher() {
            try {
                // All crypto in this class reads the shared AGApplication.lazySodium, so it has to
                // exist before any response is processed; a failure here is only logged.
                if (AGApplication.lazySodium == null) {
                    AGApplication.lazySodium = new LazySodiumAndroid(new SodiumAndroid());
                }
            } catch (Exception e) {
                Logger.error("HttpUtility", "Exception!!!", e);
            }

            // The time of the latest fetch attempt, recorded as soon as a fetcher is built,
            // whether or not the request later succeeds.
            AppData.getInstance().lastChatGetCallTime = System.currentTimeMillis();

            // Static, so every new ChatFetcher overwrites it. processServerResponse reads it to
            // tell the first sync (0) from later ones when deciding whether to skip own messages.
            lastSyncTime = PreferencesManager.instance.getChatLastDateGetMessages();
            // The request is a plain map posted as is. "from" is the date that
            // processServerResponse stored after the previous sync, and "me" is the chat profile
            // id.
            requestParams = new HashMap<>();
            requestParams.put("language", PreferencesManager.instance.getCurrentLanguage());
            requestParams.put("from", lastSyncTime);
            requestParams.put("me", PreferencesManager.instance.getChatProfileId());
        }

        /** Decrypts stored messages that have not been deciphered yet. */
        public static void decryptStoredMessages() {
            // Second pass for messages stored while their room key was still unknown.
            // processServerResponse calls it after hotels were received, once new room keys may
            // have arrived.
            ChatDB db = ChatDB.getInstance();
            ArrayList<ChatRoom> rooms = db.getAllRooms();
            Map<String, String> cipherKeys = PreferencesManager.instance.getStringMap("cipherKeys");
            for (ChatRoom room : rooms) {
                String roomPublicKeyBase64 = room.publicKey;
                // Decryption needs both halves: the room public key from the room row and the room
                // secret from cipherKeys. A room missing either is skipped, and its entries stay
                // undeciphered for a later pass.
                if (roomPublicKeyBase64 != null) {
                    String roomSecretKeyBase64 = cipherKeys.get(room.id);
                    if (roomSecretKeyBase64 != null) {
                        Box.Native sodium = AGApplication.lazySodium;
                        // Each entry has its own try block, so one bad message does not stop the
                        // others in the room.
                        for (ChatEntry messEntry : db.getChatEntriesNotDeciphered(room.id)) {
                            try {
                                // The keys are decoded again for every entry. Invalid Base64
                                // throws IllegalArgumentException, which the Exception branch only
                                // logs, leaving the entry undeciphered.
                                byte[] pKey = Base64.decode(roomPublicKeyBase64, Base64.NO_WRAP);
                                byte[] sKey = Base64.decode(roomSecretKeyBase64, Base64.NO_WRAP);
                                // decode message string into byte array
                                byte[] encryptedMessage = Base64.decode(messEntry.content, Base64.NO_WRAP);
                                // Empty content is marked "failed" straight away. Otherwise the
                                // size calculation below would go negative and the entry would
                                // only be logged.
                                if (encryptedMessage.length == 0) {
                                    db.setMessageDecrypted(messEntry.id, "failed");
                                    continue;
                                }

                                // The plaintext size is the sealed size minus Box.SEALBYTES: a
                                // 60-byte sealed message gives 12 bytes. Content shorter than 48
                                // bytes but not empty throws NegativeArraySizeException and is
                                // only logged.
                                byte[] unencryptedMessage = new byte[encryptedMessage.length - Box.SEALBYTES];

                                long encryptedMessageLength = encryptedMessage.length;
                                // The room row's publicKey column (roomPublicKeyBase64) goes in
                                // as the public key and the cipherKeys entry (roomSecretKeyBase64)
                                // as the secret key. A false result fails the assertion below,
                                // which raises an Error, not an Exception.
                                boolean ok = sodium.cryptoBoxSealOpen(unencryptedMessage, encryptedMessage, encryptedMessageLength, pKey, sKey);
                                Assert.assertTrue(ok);
                                // make a string out of it
                                String decryptedStr = new String(unencryptedMessage, StandardCharsets.UTF_8);
                                // insert decrypted message
                                db.setDecipheredStuff(messEntry.id, decryptedStr);
                            } catch (Exception e) {
                                // Exceptions, such as bad Base64 or a negative array size, leave
                                // the entry untouched so that a later pass can try again.
                                Logger.error("HttpUtility", "Exception!!!", e);
                            } catch (Error err) {
                                // A failed open raises AssertionError and lands here. The entry is
                                // marked "failed", unlike the exceptions above, which only log.
                                db.setMessageDecrypted(messEntry.id, "failed");
                            }
                        }
                    }
                }
            }
        }

        /**
         * Encrypts and stores a room-specific encryption key for a room user entry.
         * @param roomUser The room user entry to which the key will be sent.
         * @param cipherKeys Map containing the known room keys.
         */
        public static void sealRoomKeyForUser(ChatRoomMember roomUser, Map<String, String> cipherKeys) {
            // Re-seals the room secret held in cipherKeys for one member and rewrites that
            // member's row with it.
            Box.Native sodium = AGApplication.lazySodium;
            ChatDB chatDB = ChatDB.getInstance();
            // The status is captured before the row is deleted below, so the reinserted row keeps
            // it.
            int roomUserStatus = roomUser.getStatus();
            // If no secret is known for the room, nothing happens and the member row is left as it
            // is.
            String roomSecretKeyBase64 = cipherKeys.get(roomUser.getRoomId());

            if (roomSecretKeyBase64 != null) {
                try {
                    // A member with no stored user row makes getChatUserById return null, and the
                    // dereference throws; that is caught and only logged, with the row unchanged.
                    String otherUserKey = chatDB.getChatUserById(roomUser.getUserId()).publicKey;
                    byte[] pKey = Base64.decode(otherUserKey, Base64.NO_WRAP);
                    byte[] roomSecretKey = Base64.decode(roomSecretKeyBase64, Base64.NO_WRAP);
                    // Same sealed-box sizing as in addRoomUser: 32 key bytes plus 48 gives an
                    // 80-byte value, which is 108 Base64 characters.
                    byte[] encryptedMessage = new byte[roomSecretKey.length + Box.SEALBYTES];
                    boolean ok = sodium.cryptoBoxSeal(encryptedMessage, roomSecretKey,
                            roomSecretKey.length, pKey);
                    Assert.assertTrue(ok);
                    String sealedRoomKey = Base64.encodeToString(encryptedMessage, Base64.NO_WRAP);

                    // delete any related user chat room entry and add a new one
                    chatDB.deleteRoomUserEntry(roomUser.getRoomId(), roomUser.getUserId());
                    // The row is replaced with the new sealed key, dateAdded set to now and sent
                    // flag "false". The hotel id is taken from the member passed in.
                    chatDB.insertChatRoomUserIfNotExist(roomUser.getRoomId(), roomUser.getUserId(),
                            roomUser.hotelId, System.currentTimeMillis(), "false",
                            sealedRoomKey, roomUserStatus);
                } catch (Exception | Error e) {
                    // Errors, including the AssertionError from a failed seal, are only logged,
                    // and the member's old row stays in place.
                    Logger.error("HttpUtility", "Exception!!!", e);
                }
            }
        }

        /**
         * Re-seals room keys for room users missing them.
         */
        public static void resealMissingRoomKeys() {
            // Runs on every sync after the room-users step, so members whose rows came without a
            // key get one once this device knows the room secret.
            try {

                ChatDB chatDB = ChatDB.getInstance();

                // Skips all work when isAtLeastOnePrivateRoom reports false.
                if (!chatDB.isAtLeastOnePrivateRoom()) {
                    return;
                }

                // Passing a null id is how this code fetches the local user's row. If there is
                // none, me.id below throws and the catch only logs.
                ChatUser me = chatDB.getChatUserById(null);
                Map<String, String> cipherKeys = PreferencesManager.instance.getStringMap("cipherKeys");
                for (ChatRoomMember roomMember : chatDB.getAllRoomUsers()) {
                    //omit myself
                    if (!me.id.equals(roomMember.getUserId())) {
                        // Keys shorter than 10 characters count as missing. A real sealed 32-byte
                        // key is 108 Base64 characters, far above this threshold.
                        if (roomMember.getRoomPrivateKey() == null || roomMember.getRoomPrivateKey().length() < 10) {
                            // Only rooms whose secret is in cipherKeys actually get a sealed key;
                            // sealRoomKeyForUser does nothing for the others.
                            sealRoomKeyForUser(roomMember, cipherKeys);
                        }
                    }
                }
            } catch (Exception | Error e) {
                Logger.error("HttpUtility", "Exception!!!", e);
            }
        }

        /**
         * Ensures that a valid key pair exists for the user. Generates a new one if necessary.
         */
        public static void ensureUserKeyPair() {

            // Uses the same monitor as processServerResponse, which calls this method while
            // holding it. Java monitors are reentrant, so that nested call does not block.
            synchronized (ChatDB.MONITOR) {
                Box.Native sodium = AGApplication.lazySodium;
                try {
                    ChatDB chatDB = ChatDB.getInstance();
                    // Without a local user row no key pair is checked or created.
                    ChatUser me = chatDB.getChatUserById(null);
                    if (me != null) {
                        String dbKey = me.publicKey;
                        String localKey = PreferencesManager.instance.getChatMyPrivateKey();

                        // Starts as true, so a missing database key, a missing local key or any
                        // failure in the test below all lead to a new pair.
                        boolean createNewKeys = true;
                        if (dbKey != null && localKey != null) {
                            try {
                                //encrypting a sample with dbKey and trying to decrypt it with the local key
                                byte[] publicKey = Base64.decode(dbKey, Base64.NO_WRAP);
                                byte[] privateKey = Base64.decode(localKey, Base64.NO_WRAP);

                                // A random 36-character UUID text is sealed with the stored public
                                // key (84 bytes sealed) and opened with the local secret. The open
                                // succeeds only if the two keys belong together.
                                String sampleString = UUID.randomUUID().toString();
                                byte[] plainText = sampleString.getBytes(StandardCharsets.UTF_8);
                                byte[] encryptedMessage = new byte[plainText.length + Box.SEALBYTES];
                                boolean ok = sodium.cryptoBoxSeal(encryptedMessage, plainText, plainText.length, publicKey);

                                // When sealing fails, createNewKeys stays true, so a public key
                                // that cannot be used also leads to regeneration.
                                if (ok) {
                                    byte[] unencryptedMessage = new byte[encryptedMessage.length - Box.SEALBYTES];
                                    ok = sodium.cryptoBoxSealOpen(unencryptedMessage, encryptedMessage, encryptedMessage.length, publicKey, privateKey);
                                    //if the sample can be decrypted we don't need new keys
                                    createNewKeys = !ok;
                                }
                            } catch (Exception | Error e) {
                                Logger.error("HttpUtility", "Exception!!!", e);
                            }
                        }

                        if (createNewKeys) {
                            //create new keys
                            String publicKeyB64, secretKeyB64;
                            // Box.PUBLICKEYBYTES and Box.SECRETKEYBYTES are both 32 bytes in
                            // libsodium.
                            byte[] publicKey = new byte[Box.PUBLICKEYBYTES];
                            byte[] privateKey = new byte[Box.SECRETKEYBYTES];
                            boolean keyPairEncGenOk = sodium.cryptoBoxKeypair(publicKey, privateKey);
                            // A failed generation throws AssertionError, caught at the end of the
                            // method, so nothing is stored and the old keys stay.
                            Assert.assertTrue(keyPairEncGenOk);
                            // publicKeyB64 holds the public half and goes into the database row;
                            // secretKeyB64 holds the secret half and goes into the preferences.
                            publicKeyB64 = Base64.encodeToString(publicKey, Base64.NO_WRAP);
                            secretKeyB64 = Base64.encodeToString(privateKey, Base64.NO_WRAP);

                            //set my keys
                            chatDB.setUserPublicKey(me.id, publicKeyB64);
                            // After regeneration, room keys that were sealed to the old public key
                            // can no longer be opened. The room-users step then stores those
                            // entries without a key.
                            PreferencesManager.instance.setChatMyPrivateKey(secretKeyB64);
                        }
                    }
                } catch (Exception | Error e) {
                    // Any failure is logged and the method returns without retrying; the next
                    // processServerResponse calls it again only if no private key is stored.
                    Logger.error("HttpUtility", "Exception!!!", e);
                }
            }
        }

        /**
         * Adds a user to the rooms of the hotel the user administers.
         * @param dateAdded the date the user is added to the rooms
         * @param user the hotel's administrator
         * @param chatDB db
         */
        public static void addUserToHotelRooms(Long dateAdded, ChatUser user, ChatDB chatDB) {
            try {
                // Only users with an admin hotel id are handled; all other users return at once.
                String hotelId = user.getAdminByHotelId();
                if (hotelId == null) {
                    return;
                }

                // Only rooms of type 4 of the administered hotel are considered.
                for (ChatRoom room : chatDB.getRoomsWithTypeFourByHotelId(hotelId)) {
                    // A room qualifies only if its status is 0, it has a public key and it has no
                    // row for this user yet, so repeated calls insert nothing twice.
                    if (room.status == 0 && room.publicKey != null
                            && chatDB.getRoomUser(room.id, user.id) == null) {
                        // The row is inserted with no room key, sent flag "false" and status 0,
                        // using the admin hotel id again as the row's hotel id.
                        chatDB.insertChatRoomUserIfNotExist(room.id, user.id,
                                user.getAdminByHotelId(), dateAdded, "false", null, 0L);
                    }
                }
            } catch (Exception | Error e) {
                Logger.error("HttpUtility", "Exception!!!", e);
            }
        }

        @Override
        public final String call() {
            // The chat token wins and the hotel token is the fallback. setToken changes shared
            // state in HttpRequestHelper that later requests use.
            try {
                String chatToken = PreferencesManager.instance.getTokenForChat();
                HttpRequestHelper.setToken(chatToken != null ? chatToken : HotelInfoPreferences.getToken());

                // The parameters are those frozen in the constructor, so calling call twice
                // repeats the same "from" date.
                ResponseData response = HttpRequestHelper.sendPostRequest("https://api.example/rest/chat/getMessages", requestParams);

                // Result codes: "1" means no response or no body, "2" means an exception, "3"
                // means at least one allowed hotel, and "4" means hotels were processed but none
                // is allowed or none was sent.
                if (response == null) {
                    return "1";
                }
                Map<String, Object> body = response.getBody();
                if (body == null) {
                    return "1";
                }
                // All three flags are null here. processServerResponse checks each flag before
                // setting it, so no change tracking happens on this path.
                boolean activeHotelExists = processServerResponse(body, null, null, null);
                return activeHotelExists ? "3" : "4";
            } catch (Exception e) {
                Logger.error("HttpUtility", "Exception!!!", e);
                return "2";
            }
        }

        /**
         * Same request and result codes as call, but passes the caller's flags. They are only ever
         * set to true, never cleared, so callers should pass fresh ones set to false.
         */
        public final String fetchChatUpdates(AtomicBoolean newMessageReceived, AtomicBoolean changeInNonMessagesTables, AtomicBoolean removedMessage) {
            try {
                String chatToken = PreferencesManager.instance.getTokenForChat();
                HttpRequestHelper.setToken(chatToken != null ? chatToken : HotelInfoPreferences.getToken());

                ResponseData response = HttpRequestHelper.sendPostRequest("https://api.example/rest/chat/getMessages", requestParams);

                if (response == null) {
                    return "1";
                }
                Map<String, Object> body = response.getBody();
                if (body == null) {
                    return "1";
                }
                boolean activeHotelExists = processServerResponse(body, newMessageReceived, changeInNonMessagesTables, removedMessage);
                return activeHotelExists ? "3" : "4";
            } catch (Exception e) {
                Logger.error("HttpUtility", "Exception!!!", e);
                return "2";
            }
        }

        /**
         * Processes the server's response and updates the local chat database.
         * @param body The response data from the server in a map format.
         * @param newMessageReceived Flag set if a new message was received.
         * @param changeInNonMessagesTables Flag set if non-message tables were changed.
         * @param removedMessage Flag set if a message was removed.
         * @return True if there is at least one allowed hotel; otherwise, false.
         */
        public static boolean processServerResponse(Map<String, Object> body, AtomicBoolean newMessageReceived, AtomicBoolean changeInNonMessagesTables, AtomicBoolean removedMessage) {
            // Repeated from the constructor because this static method can be called without a
            // ChatFetcher ever being built.
            try {
                if (AGApplication.lazySodium == null) {
                    AGApplication.lazySodium = new LazySodiumAndroid(new SodiumAndroid());
                }
            } catch (Exception e) {
                Logger.error("HttpUtility", "Exception!!!", e);
            }

            boolean activeHotelExists;
            // The whole update runs under ChatDB.MONITOR, the same monitor buildChatJson and
            // ensureUserKeyPair take, so a payload is never built from a half-applied response.
            synchronized (ChatDB.MONITOR) {

                Box.Native sodium = AGApplication.lazySodium;

                // The steps run in a fixed order. Users come first so the local user exists, then
                // the key pair, hotels and the new "from" date. Rooms follow, then room users,
                // which need the rooms stored and which fill cipherKeys. Messages come last
                // because they need those keys to decrypt. myId carries the local user's id
                // between the steps.
                String myId = null;
                //process all users
                ArrayList<Object> usersL = (ArrayList<Object>) body.get("users");
                // The list casts just above sit outside any try block. A "users" value that is not
                // a list throws out of this method; call and fetchChatUpdates turn that into "2".
                if (usersL != null && !usersL.isEmpty()) {
                    LinkedHashMap userM;
                    ChatDB chatDB = ChatDB.getInstance();

                    Iterator<Object> it = usersL.iterator();
                    while (it.hasNext()) {
                        // The element cast is also outside the per-user try, so a single non-map
                        // element ends the whole method, not just this user.
                        userM = (LinkedHashMap) it.next();

                        try {
                            String id = (String) userM.get("id");
                            // The record whose id equals the logged-in user id is skipped
                            // entirely, so none of the branches below ever sees it.
                            String me = PreferencesManager.getInstance().getUserIdAfterLogin();
                            if (me != null && me.equals(id)) {
                                //do not process myself
                                continue;
                            }

                            String userName = (String) userM.get("nickName");
                            // dateCreated must arrive as a Long. An Integer value throws
                            // ClassCastException and only this user is logged and skipped.
                            Long dateCreated = (Long) userM.get("dateCreated");
                            Boolean isMe = (Boolean) userM.get("me");
                            String publicKey = (String) userM.get("publicKey");
                            String firstName = (String) userM.get("firstName");
                            String lastName = (String) userM.get("lastName");
                            String companyName = (String) userM.get("companyName");
                            String adminByHotelId = (String) userM.get("adminByHotelId");

                            ChatUser u = new ChatUser();
                            u.setId(id);

                            // The literal text "null" is treated like an absent value for every
                            // name field.
                            if (userName != null && !userName.equals("null")) {
                                u.setNickName(userName);
                            }
                            if (firstName != null && !firstName.equals("null")) {
                                u.setFirstName(firstName);
                            }
                            if (lastName != null && !lastName.equals("null")) {
                                u.setLastName(lastName);
                            }
                            if (companyName != null && !companyName.equals("null")) {
                                u.setCompanyName(companyName);
                            }
                            if (adminByHotelId != null && !adminByHotelId.equals("null")) {
                                u.setAdminByHotelId(adminByHotelId);
                            }

                            u.setDateCreated(dateCreated);

                            // A record flagged "me" is stored only when no local user row exists
                            // yet. Later records flagged "me" just re-subscribe and may set the
                            // admin hotel.
                            if (isMe != null && isMe) {
                                ChatUser chatUser = chatDB.getChatUserById(null);
                                if (chatUser == null) {
                                    //very first sync: this user is me
                                    u.setReadFlag("true");
                                    u.markRead();
                                    // myId is set only on this first-sync path. The rooms and
                                    // messages steps fall back to looking up the local row when it
                                    // is still null.
                                    myId = u.getId();

                                    PreferencesManager.getInstance().setChatProfileId(myId);
                                    // Subscribes to the push topic named after the profile id
                                    // unless that id is already in the registered list.
                                    if (!PreferencesManager.getInstance().getRegisteredUsersIds().contains(myId)) {
                                        subscribeToTopic(myId);
                                    }
                                    chatDB.insertChatUserIfNotExistOrChangeName(u);
                                } else {
                                    //subscribe to my own topic
                                    if (!PreferencesManager.getInstance().getRegisteredUsersIds().contains(PreferencesManager.getInstance().getChatProfileId())) {
                                        subscribeToTopic(PreferencesManager.getInstance().getChatProfileId());
                                    }

                                    // The admin hotel is recorded only if the local row has none
                                    // and the incoming value is non-empty and not "null". The
                                    // "false" marks it as not yet passed on to room user keys.
                                    if ((chatUser.getAdminByHotelId() == null) && (adminByHotelId != null) && (!adminByHotelId.equals("null")) && (!adminByHotelId.isEmpty())) {
                                        chatDB.setMeAdminByHotelId(chatUser.getId(), adminByHotelId, "false");//not yet distributed to room user keys
                                    }
                                }
                            } else {
                                // Other users are stored with read flag "false". Their public key
                                // is set only when the server sends one.
                                u.setReadFlag("false");

                                if (publicKey != null) {
                                    u.setPublicKey(publicKey);
                                }

                                // A user already stored without an admin hotel who now arrives
                                // with one counts as a non-message change.
                                if (adminByHotelId != null && !adminByHotelId.equals("null")) {
                                    ChatUser chatUser = chatDB.getChatUserById(id);
                                    if (chatUser != null && chatUser.getAdminByHotelId() == null
                                            && changeInNonMessagesTables != null) {
                                        changeInNonMessagesTables.set(true);
                                    }
                                }
                                chatDB.insertChatUserIfNotExistOrChangeName(u);
                            }
                        } catch (Exception e) {
                            Logger.error("HttpUtility", "Exception!!!", e);
                        }
                    }
                }

                //the profile exists at this place, so the key pair can be generated
                if (PreferencesManager.getInstance().getChatMyPrivateKey() == null) {
                    // Runs only when no private key is stored. A stored but mismatched key is not
                    // rechecked here.
                    ensureUserKeyPair();
                }

                boolean hotelsReceived = false;
                activeHotelExists = false;

                //process allowed hotels
                StringBuilder allAllowedHotels = new StringBuilder();
                // Each hotel goes into the database and into the shared working-hours map of
                // AppData; allowed ids are also collected in allAllowedHotels.
                ArrayList<Object> hotelsL = (ArrayList<Object>) body.get("hotels");
                if (hotelsL != null && !hotelsL.isEmpty()) {
                    LinkedHashMap hotelM;
                    ChatDB chatDB = ChatDB.getInstance();

                    Iterator<Object> it = hotelsL.iterator();
                    while (it.hasNext()) {
                        // As with users, this element cast is outside the try, so a non-map hotel
                        // ends the whole method.
                        hotelM = (LinkedHashMap) it.next();

                        try {
                            String hId = (String) hotelM.get("id");
                            String name = (String) hotelM.get("name");
                            Boolean allowed = (Boolean) hotelM.get("allowed");
                            // lastDate and callAllowed are read like the other fields; an Integer
                            // lastDate throws, and that hotel is logged and skipped.
                            Long lastDate = (Long) hotelM.get("lastDate");
                            Boolean callAllowed = (Boolean) hotelM.get("callAllowed");

                            // Working schedule of hotel
                            Object workingModeObject = hotelM.get("workingMode");

                            // The schedule has its own try block, so a malformed schedule only
                            // removes that hotel's schedule and the hotel itself is still stored.
                            try {
                                if (workingModeObject != null) {
                                    LinkedHashMap workingModeMap = (LinkedHashMap) hotelM.get("workingMode");
                                    Boolean always = (Boolean) workingModeMap.get("always");
                                    String outOfWorkInfo = (String) workingModeMap.get("outOfWorkInfoStr");
                                    WorkingMode workingMode = new WorkingMode();
                                    if (always != null) {
                                        workingMode.setAlways(always);
                                    }
                                    if (outOfWorkInfo != null) {
                                        workingMode.setOutOfWorkInfoStr(outOfWorkInfo);
                                    }
                                    // Day keys "1" to "7" become integer keys 1 to 7 in
                                    // workingPeriods. A missing day gets no entry, and a missing
                                    // daysSchedule leaves the schedule unset.
                                    LinkedHashMap daysScheduleMap = (LinkedHashMap) workingModeMap.get("daysSchedule");
                                    if (daysScheduleMap != null) {
                                        LinkedHashMap mondayMap = (LinkedHashMap) daysScheduleMap.get("1");
                                        LinkedHashMap tuesdayMap = (LinkedHashMap) daysScheduleMap.get("2");
                                        LinkedHashMap wednesdayMap = (LinkedHashMap) daysScheduleMap.get("3");
                                        LinkedHashMap thursdayMap = (LinkedHashMap) daysScheduleMap.get("4");
                                        LinkedHashMap fridayMap = (LinkedHashMap) daysScheduleMap.get("5");
                                        LinkedHashMap saturdayMap = (LinkedHashMap) daysScheduleMap.get("6");
                                        LinkedHashMap sundayMap = (LinkedHashMap) daysScheduleMap.get("7");

                                        HashMap<Integer, WorkingPeriod> workingPeriods = new HashMap<>();
                                        if (mondayMap != null) {
                                            // from and to must be Integers. A Long value throws
                                            // ClassCastException, which removes this hotel's whole
                                            // schedule in the catch below.
                                            Integer workTime1From = (Integer) mondayMap.get("from");
                                            Integer workTime1To = (Integer) mondayMap.get("to");
                                            WorkingPeriod workingPeriod = new WorkingPeriod();
                                            workingPeriod.setFrom(workTime1From);
                                            workingPeriod.setTo(workTime1To);
                                            workingPeriods.put(1, workingPeriod);
                                        }
                                        if (tuesdayMap != null) {
                                            Integer workTime2From = (Integer) tuesdayMap.get("from");
                                            Integer workTime2To = (Integer) tuesdayMap.get("to");
                                            WorkingPeriod workingPeriod = new WorkingPeriod();
                                            workingPeriod.setFrom(workTime2From);
                                            workingPeriod.setTo(workTime2To);
                                            workingPeriods.put(2, workingPeriod);
                                        }
                                        if (wednesdayMap != null) {
                                            Integer workTime3From = (Integer) wednesdayMap.get("from");
                                            Integer workTime3To = (Integer) wednesdayMap.get("to");
                                            WorkingPeriod workingPeriod = new WorkingPeriod();
                                            workingPeriod.setFrom(workTime3From);
                                            workingPeriod.setTo(workTime3To);
                                            workingPeriods.put(3, workingPeriod);
                                        }
                                        if (thursdayMap != null) {
                                            Integer workTime4From = (Integer) thursdayMap.get("from");
                                            Integer workTime4To = (Integer) thursdayMap.get("to");
                                            WorkingPeriod workingPeriod = new WorkingPeriod();
                                            workingPeriod.setFrom(workTime4From);
                                            workingPeriod.setTo(workTime4To);
                                            workingPeriods.put(4, workingPeriod);
                                        }
                                        if (fridayMap != null) {
                                            Integer workTime5From = (Integer) fridayMap.get("from");
                                            Integer workTime5To = (Integer) fridayMap.get("to");
                                            WorkingPeriod workingPeriod = new WorkingPeriod();
                                            workingPeriod.setFrom(workTime5From);
                                            workingPeriod.setTo(workTime5To);
                                            workingPeriods.put(5, workingPeriod);
                                        }
                                        if (saturdayMap != null) {
                                            Integer workTime6From = (Integer) saturdayMap.get("from");
                                            Integer workTime6To = (Integer) saturdayMap.get("to");
                                            WorkingPeriod workingPeriod = new WorkingPeriod();
                                            workingPeriod.setFrom(workTime6From);
                                            workingPeriod.setTo(workTime6To);
                                            workingPeriods.put(6, workingPeriod);
                                        }
                                        if (sundayMap != null) {
                                            Integer workTime7From = (Integer) sundayMap.get("from");
                                            Integer workTime7To = (Integer) sundayMap.get("to");
                                            WorkingPeriod workingPeriod = new WorkingPeriod();
                                            workingPeriod.setFrom(workTime7From);
                                            workingPeriod.setTo(workTime7To);
                                            workingPeriods.put(7, workingPeriod);
                                        }

                                        // Only the days present in the response go in; for
                                        // example, a schedule with keys "1" and "5" gives a map
                                        // with keys 1 and 5.
                                        workingMode.setDaysSchedule(workingPeriods);
                                    }

                                    //add working mode object to the map of working hours of hotels
                                    Map<String, WorkingMode> mapOfWorkingTimeOfHotels = AppData.getInstance().getMapOfWorkingHoursOfHotel();
                                    // The shared map is created when the first schedule is stored;
                                    // later hotels are put into it in place, replacing any older
                                    // schedule under the same id.
                                    if (mapOfWorkingTimeOfHotels == null) {
                                        HashMap<String, WorkingMode> mapToStore = new HashMap<>();
                                        mapToStore.put(hId, workingMode);
                                        AppData.getInstance().setMapOfWorkingHoursOfHotel(mapToStore);
                                    } else {
                                        mapOfWorkingTimeOfHotels.put(hId, workingMode);
                                    }
                                }
                            } catch (Exception e) {
                                // A schedule that fails to parse removes the hotel's old entry, so
                                // a stale schedule is not kept for it.
                                Logger.error("HttpUtility", "Exception!!!", e);
                                Map<String, WorkingMode> mapOfWorkingTimeOfHotels = AppData.getInstance().getMapOfWorkingHoursOfHotel();
                                if (mapOfWorkingTimeOfHotels != null) {
                                    //when the schedule cannot be parsed remove it from the map
                                    if (mapOfWorkingTimeOfHotels.get(hId) != null) {
                                        mapOfWorkingTimeOfHotels.remove(hId);
                                    }
                                }
                            }

                            // Every hotel is stored, allowed or not. Allowed ids are appended with
                            // a leading comma: ids a and b give ",a,b".
                            AllowedHotel h = new AllowedHotel();
                            h.setId(hId);
                            h.setName(name);
                            if (allowed != null && allowed) {
                                h.setAllowed("true");
                                allAllowedHotels.append(",").append(hId);

                                activeHotelExists = true;
                            } else {
                                h.setAllowed("false");
                            }

                            // Anything other than an explicit true, including a missing value, is
                            // stored as "false".
                            if (callAllowed != null && callAllowed) {
                                h.setCallAllowed("true");
                            } else {
                                h.setCallAllowed("false");
                            }

                            h.setLastDate(lastDate);

                            chatDB.insertOrUpdateChatHotel(h);
                            // Becomes true after the first hotel that is stored without an
                            // exception.
                            hotelsReceived = true;
                        } catch (Exception e) {
                            Logger.error("HttpUtility", "Exception!!!", e);
                        }
                    }
                }

                //disallow all hotels that are not in the received allowed hotels
                if (PreferencesManager.getInstance().getChatLastDateGetMessages() > 0L) {
                    // Runs only when a "from" date was stored earlier, that is not on the first
                    // sync, because the new date is written further down.
                    ChatDB chatDB = ChatDB.getInstance();
                    ArrayList<AllowedHotel> dbHotels = chatDB.getAllAllowedHotels();
                    for (AllowedHotel dbHotel : dbHotels) {
                        // Ids are matched whole in the comma-joined list.
                        if (!(allAllowedHotels + ",").contains("," + dbHotel.getId() + ",")) {
                            // When the response had no hotels the list is empty, so every stored
                            // hotel is switched to "false".
                            dbHotel.setAllowed("false");
                            chatDB.insertOrUpdateChatHotel(dbHotel);
                        }
                    }
                }

                //processor for active status: 1 - no hotels, 2 - at least one allowed hotel, 3 - hotels but none allowed
                int oldActiveHotelExists = PreferencesManager.getInstance().getHotelsWithActiveChatExist();

                // The stored state becomes 2 or 3 when any hotel arrived, and 1 when none arrived.
                if (hotelsReceived) {
                    // Hides the chat error view, but only when hotels arrived.
                    ViewUtils.hide(AppUtils.chatErrorView);
                    if (activeHotelExists) {
                        PreferencesManager.getInstance().setHotelsWithActiveChatExist(2);
                    } else {
                        PreferencesManager.getInstance().setHotelsWithActiveChatExist(3);
                    }
                } else {
                    // No hotels in the response stops further chat updates through AppData.
                    AppData.getInstance().stopChatDataUpdate();
                    PreferencesManager.getInstance().setHotelsWithActiveChatExist(1);
                }

                // A change counts only when an earlier state was stored (above 0). For example, 2
                // followed by 3 counts, but a first value of 0 never does.
                boolean roomPrivateKeyOrHotelsChanged = (oldActiveHotelExists > 0 && oldActiveHotelExists != PreferencesManager.getInstance().getHotelsWithActiveChatExist());

                Long fromDate;
                try {
                    // A missing "from" casts to null without error, which leads to 0 being stored
                    // below.
                    fromDate = (Long) body.get("from");
                } catch (ClassCastException e) {
                    //the server may send the date as Integer seconds
                    fromDate = ((Integer) body.get("from")).intValue() * 1000L;
                }
                // Storing 0 makes the next request start from 0 and makes the next response skip
                // the disallow step above. fromDate is also used as dateAdded for room users
                // below.
                if (fromDate != null) {
                    PreferencesManager.getInstance().setChatLastDateGetMessages(fromDate);
                } else {
                    PreferencesManager.getInstance().setChatLastDateGetMessages(0L);
                }

                //process all rooms
                ArrayList<Object> roomsL = (ArrayList<Object>) body.get("rooms");
                // Rooms must be stored before room users, because the room-users step skips
                // entries whose room has no stored public key or owner.
                if (roomsL != null && !roomsL.isEmpty()) {
                    LinkedHashMap roomM;
                    ChatDB chatDB = ChatDB.getInstance();

                    // Prefers the id found in the users step; otherwise looks up the local row,
                    // and it may stay null on a device without one.
                    String chatUserMeId = myId;
                    if (chatUserMeId == null) {
                        ChatUser chatUserMe = chatDB.getChatUserById(null);
                        if (chatUserMe != null) {
                            chatUserMeId = chatUserMe.getId();
                        }
                    }

                    Iterator<Object> it = roomsL.iterator();
                    while (it.hasNext()) {
                        // The room element cast is outside the try as well, so one non-map room
                        // ends the whole method.
                        roomM = (LinkedHashMap) it.next();

                        try {
                            String id = (String) roomM.get("id");
                            String name = (String) roomM.get("name");
                            Boolean general = (Boolean) roomM.get("general");
                            Long dateCreated = (Long) roomM.get("dateCreated");

                            String hotelId = (String) roomM.get("hotelId");
                            String roomPublicKey = (String) roomM.get("publicKey");
                            Integer status = (Integer) roomM.get("status");
                            // type must arrive as an Integer. It is unboxed in the checks below,
                            // so a room without "type" throws there and is logged and skipped once
                            // the local user id is known.
                            Integer roomType = (Integer) roomM.get("type");
                            String welcomeMessage = (String) roomM.get("welcomeMessage");
                            // A welcome message is added once per room under the id
                            // "welcomeMessage_" plus the room id; for room r1 that is
                            // "welcomeMessage_r1".
                            if (welcomeMessage != null && !welcomeMessage.isEmpty() && !welcomeMessage.equals("null")) {
                                try {
                                    if (chatDB.getChatEntryById("welcomeMessage" + "_" + id) == null) {//not added before

                                        //add the sender of welcome messages
                                        if (chatDB.getChatUserById("room_" + id) == null) {
                                            // Every room's welcome message uses the same sender
                                            // row, "room_welcomeMessage".
                                            ChatUser cu = new ChatUser();
                                            cu.setId("room_welcomeMessage");
                                            cu.setReadFlag("false");
                                            chatDB.insertChatUserIfNotExistOrChangeName(cu);
                                        }
                                        //add chat entry
                                        ChatEntry ce = new ChatEntry();
                                        ce.setId("welcomeMessage" + "_" + id);
                                        ce.setType("TEXT");
                                        ce.setContent(welcomeMessage);
                                        // Stored as plain text, marked deciphered "yes" and read
                                        // "true", with all three dates set to the moment of
                                        // insertion.
                                        ce.setDeciphered("yes");
                                        ce.setHotelId(hotelId);
                                        ce.setRoomId(id);
                                        ce.setSenderId("room_welcomeMessage");
                                        ce.setRead("true");
                                        Long now = System.currentTimeMillis();
                                        ce.setDateCreated(now);
                                        ce.setDateReceived(now);
                                        ce.setDateUpdated(now);
                                        chatDB.insertMessage(ce, false);
                                    }
                                } catch (Exception e) {
                                    Logger.error("HttpUtility", "Exception!!!", e);
                                }
                            }

                            // oldStatus stays null for a room not stored yet; it is used both to
                            // keep the local status and to detect changes below.
                            ChatRoom oldRoom = chatDB.getChatRoomById(id);
                            Integer oldStatus = null;
                            if (oldRoom != null) {
                                oldStatus = oldRoom.getStatus();
                            }

                            // In rooms of type 2 or 4 that the local user owns and that are
                            // already stored, the local status wins over the server's value.
                            if ((chatUserMeId != null) && ((roomType == 2) || (roomType == 4)) && oldRoom != null) {
                                if (oldRoom.getOwnerId().equals(chatUserMeId)) {
                                    status = oldStatus;//rooms owned by me keep their local status
                                }
                            }
                            // A missing status from the server, or a missing local one kept above,
                            // becomes 0.
                            if (status == null) {
                                status = 0;
                            }

                            String roomOwnerId = (String) roomM.get("ownerId");
                            if (roomOwnerId == null) {
                                // A fixed placeholder owner id is used when none arrives, so the
                                // later getOwnerId().equals calls never get a null owner.
                                roomOwnerId = "123456";
                            }

                            String newRoomName = name;

                            // A room of type 4 owned by someone else is named locally after its
                            // owner, not with the server's room name.
                            if (chatUserMeId != null && ((roomType == 4) && (!roomOwnerId.equals(chatUserMeId)))) {
                                //direct message rooms not owned by me are named after the owner
                                ChatUser user = chatDB.getChatUserById(roomOwnerId);
                                if (user != null) {
                                    String title = user.getDisplayName();
                                    String nickName = user.getNickName();
                                    String firstName = user.getFirstName();
                                    String lastName = user.getLastName();
                                    // Fallback order when the display name is blank: nickname,
                                    // then "last, first", then first name alone, then last name
                                    // alone. For example, first name F and last name L give "L,
                                    // F".
                                    if (title == null || title.trim().isEmpty()) {
                                        if (nickName != null && !nickName.isEmpty()) {
                                            title = nickName;
                                        } else if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
                                            title = lastName + ", " + firstName;
                                        } else if (firstName != null && !firstName.isEmpty()) {
                                            title = firstName;
                                        } else if (lastName != null && !lastName.isEmpty()) {
                                            title = lastName;
                                        } else {
                                            title = nickName;
                                        }
                                    }

                                    if (title != null && !title.trim().isEmpty()) {
                                        // The name is the localized direct-message title followed
                                        // by the chosen name in single quotes.
                                        newRoomName = AGApplication.getAppContext().getString(R.string.chat_title_direct_message_to_user) + " '" + title + "'";
                                    } else {
                                        newRoomName = AGApplication.getAppContext().getString(R.string.chat_title_direct_message_to_user) + " '" + AGApplication.getAppContext().getString(R.string.chat_user_name_not_defined) + "'";
                                    }
                                } else {
                                    // If the owner is not stored locally, the room gets the bare
                                    // title with no name.
                                    newRoomName = AGApplication.getAppContext().getString(R.string.chat_title_direct_message_to_user);
                                }
                            }

                            ChatRoom r = new ChatRoom();
                            r.setId(id);
                            // A name that is the literal "null" is not set.
                            if (newRoomName != null && !newRoomName.equals("null")) {
                                r.setName(newRoomName);
                            }
                            // Only an explicit true becomes "true"; a missing value becomes
                            // "false".
                            r.setGeneral((general != null && general) ? "true" : "false");
                            r.setDateCreated(dateCreated);
                            r.setOwnerId(roomOwnerId);
                            r.setHotelId(hotelId);
                            r.setStatus(status);
                            r.setType(roomType);
                            if (roomPublicKey != null) {
                                r.setPublicKey(roomPublicKey);
                            }
                            // The name, public key and status of an already stored room are
                            // updated from this object.
                            chatDB.insertChatRoomIfNotExistOrChangeNamePublicKeyStatus(r);

                            // For a new room a missing old status counts as 0, so a new room with
                            // status 0 does not raise the change flag.
                            if (changeInNonMessagesTables != null) {
                                if (oldStatus == null) {
                                    oldStatus = 0;
                                }

                                if (!oldStatus.equals(status)) {
                                    changeInNonMessagesTables.set(true);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error("HttpUtility", "Exception!!!", e);
                        }
                    }
                    // myId is updated only when a rooms list arrived; otherwise the messages step
                    // does its own lookup.
                    myId = chatUserMeId;
                }

                //process all room users
                ArrayList<Object> roomUsersL = (ArrayList<Object>) body.get("roomUsers");
                // Each entry either updates the local user's own membership and room key, or
                // replaces another user's membership row.
                if (roomUsersL != null && !roomUsersL.isEmpty()) {
                    LinkedHashMap roomUserM;
                    ChatDB chatDB = ChatDB.getInstance();

                    // The local row is fetched once; if it is null, every entry is skipped below.
                    ChatUser me = chatDB.getChatUserById(null);

                    // status of the latest entry whose status was read, used by the error fallback
                    Integer lastReadStatus = 0;
                    Iterator<Object> it = roomUsersL.iterator();
                    while (it.hasNext()) {
                        roomUserM = (LinkedHashMap) it.next();
                        // Declared outside the try so that both catch blocks can log and reuse
                        // them.
                        String roomId = null, userId = null, roomPrivateKeyAsStrEnc = null, hotelId = null;
                        try {
                            roomId = (String) roomUserM.get("roomId");
                            userId = (String) roomUserM.get("userId");

                            // The entry belonging to the logged-in user id is skipped, as in the
                            // users step.
                            String meId = PreferencesManager.getInstance().getUserIdAfterLogin();
                            if (meId != null && meId.equals(userId)) {
                                continue;
                            }

                            hotelId = (String) roomUserM.get("hotelId");
                            // Entries missing the room id, the user id or the hotel id, or
                            // arriving while there is no local user, are skipped.
                            if (me == null || roomId == null || userId == null || hotelId == null) {
                                continue;
                            }

                            ChatRoom chatRoom = chatDB.getChatRoomById(roomId);
                            // The room must already be stored with a public key and an owner,
                            // which is why rooms are processed before room users.
                            if (chatRoom == null || chatRoom.getPublicKey() == null || chatRoom.getOwnerId() == null) {
                                continue;
                            }
                            //in rooms of type 1 and 3 only my own entry is processed
                            if ((chatRoom.getType() == 1 || chatRoom.getType() == 3) && !me.getId().equals(userId)) {
                                // Members of type 1 and 3 rooms other than the local user are
                                // never stored locally.
                                continue;
                            }

                            // A missing status counts as 0.
                            Integer status = (Integer) roomUserM.get("status");
                            if (status == null) {
                                status = 0;
                            }
                            // Recorded before any crypto, so an Error raised later in this entry
                            // reinserts the row with this entry's status.
                            lastReadStatus = status;
                            roomPrivateKeyAsStrEnc = (String) roomUserM.get("roomPrivateKey");

                            // The local user's own entry: first membership status, then the room
                            // key.
                            if (me.getId().equals(userId)) {
                                //my own entry: status changes first
                                ChatRoomMember existingRoomUser = chatDB.getRoomUser(roomId, userId);
                                // Status changes are taken only when the status differs and the
                                // old one is not 1. Only a change to 4, or from 4 back to 0, is
                                // applied; for example, 2 to 4 is stored and 3 to 0 is ignored.
                                if (existingRoomUser != null) {
                                    int oldInvitationStatus = existingRoomUser.getStatus();
                                    if (oldInvitationStatus != status && oldInvitationStatus != 1) {
                                        if (status == 4) {
                                            chatDB.setRoomUserStatus(roomId, userId, fromDate, status, null);
                                            if (changeInNonMessagesTables != null) {
                                                changeInNonMessagesTables.set(true);
                                            }
                                        }
                                        if (status == 0 && oldInvitationStatus == 4) {
                                            chatDB.setRoomUserStatus(roomId, userId, fromDate, status, null);
                                            if (changeInNonMessagesTables != null) {
                                                changeInNonMessagesTables.set(true);
                                            }
                                        }
                                    } else if (chatRoom.getType() == 2) {
                                        // Runs when the status is unchanged or the old one is 1:
                                        // in a type 2 room with exactly two members, 1 to 2 is
                                        // accepted.
                                        if (chatDB.getAllMembersNbr(roomId) == 2 && oldInvitationStatus == 1 && status == 2) {
                                            chatDB.setRoomUserStatus(roomId, userId, fromDate, status, null);
                                        }
                                    }
                                } else if (chatRoom.getType() == 2) {
                                    // Without a local row, a type 2 membership is inserted at once
                                    // with no key and sent flag "false".
                                    chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, fromDate, "false", null, status);
                                } else if (chatRoom.getType() == 4) {
                                    // For type 4 rooms the local user's row is kept only if they
                                    // own the room and are not an admin, or if they administer the
                                    // room's hotel; otherwise the entry is dropped.
                                    if ((!chatRoom.getOwnerId().equals(me.getId()) || me.getAdminByHotelId() != null)
                                            && (me.getAdminByHotelId() == null || !me.getAdminByHotelId().equals(chatRoom.getHotelId()))) {
                                        continue;
                                    }
                                    chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, fromDate, "false", null, status);
                                }

                                //then the room key
                                if (roomPrivateKeyAsStrEnc != null && roomPrivateKeyAsStrEnc.length() > 10) {
                                    // A sealed key of more than 10 characters counts as present;
                                    // it is opened with the local user's public key from the
                                    // database and the private key from the preferences.
                                    String myPublicKey = me.getPublicKey();
                                    String myKey = PreferencesManager.getInstance().getChatMyPrivateKey();
                                    // If the two keys do not belong together, for example after a
                                    // new pair was generated, the open below fails and the entry
                                    // is stored without a key.
                                    byte[] publicKey = Base64.decode(myPublicKey, Base64.NO_WRAP);
                                    byte[] privateKey = Base64.decode(myKey, Base64.NO_WRAP);
                                    byte[] encryptedMessage = Base64.decode(roomPrivateKeyAsStrEnc, Base64.NO_WRAP);
                                    // A sealed value shorter than Box.SEALBYTES makes a negative
                                    // size here; the exception is caught at the end of the entry
                                    // and only logged.
                                    byte[] unencryptedMessage = new byte[encryptedMessage.length - Box.SEALBYTES];

                                    // A failed open returns false here rather than throwing, so it
                                    // is handled inline.
                                    if (!sodium.cryptoBoxSealOpen(unencryptedMessage, encryptedMessage, encryptedMessage.length, publicKey, privateKey)) {
                                        //the key cannot be decrypted: store the entry without it
                                        if (existingRoomUser == null || existingRoomUser.getStatus() != status
                                                || existingRoomUser.getRoomPrivateKey() != null || existingRoomUser.getSent() == null) {
                                            // The row is rewritten without a key only if something
                                            // differs: no row, a changed status, a key still
                                            // present or a null sent flag. An identical keyless
                                            // row is left untouched.
                                            chatDB.deleteRoomUserEntry(roomId, userId);
                                            chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, fromDate, "false", null, status);
                                        }
                                        continue;
                                    }
                                    // Re-encoded to Base64 so it can be compared with the values
                                    // in cipherKeys, which are stored in that form.
                                    String privateKeyAsStr = Base64.encodeToString(unencryptedMessage, Base64.NO_WRAP);

                                    //check the decrypted key against the room public key
                                    String chatRoomPublicKey = chatRoom.getPublicKey();
                                    // Checks that the decrypted secret belongs to the room's
                                    // public key by sealing a random 36-character sample and
                                    // opening it again.
                                    String sampleString = UUID.randomUUID().toString();
                                    byte[] pKey = Base64.decode(chatRoomPublicKey, Base64.NO_WRAP);
                                    byte[] sKey = Base64.decode(privateKeyAsStr, Base64.NO_WRAP);
                                    byte[] plainText = sampleString.getBytes(StandardCharsets.UTF_8);
                                    byte[] sealedSample = new byte[plainText.length + Box.SEALBYTES];
                                    boolean ok = sodium.cryptoBoxSeal(sealedSample, plainText, plainText.length, pKey)
                                            && sodium.cryptoBoxSealOpen(new byte[sealedSample.length - Box.SEALBYTES], sealedSample, sealedSample.length, pKey, sKey);
                                    // A secret that does not match the room's public key is
                                    // treated like one that cannot be opened: the same rewrite
                                    // rule applies and the entry stops here.
                                    if (!ok) {
                                        if (existingRoomUser == null || existingRoomUser.getStatus() != status
                                                || existingRoomUser.getRoomPrivateKey() != null || existingRoomUser.getSent() == null) {
                                            chatDB.deleteRoomUserEntry(roomId, userId);
                                            chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, fromDate, "false", null, status);
                                        }
                                        continue;
                                    }

                                    // The key is already known when the stored secret equals the
                                    // decrypted one and there is either no local row or the row
                                    // holds the same sealed string; then nothing is written.
                                    Map<String, String> cipherKeys = PreferencesManager.getInstance().getStringMap("cipherKeys");
                                    String roomSecretKeyBase64 = cipherKeys.get(roomId);//previously stored
                                    if (roomSecretKeyBase64 != null && roomSecretKeyBase64.equals(privateKeyAsStr)
                                            && (existingRoomUser == null || (existingRoomUser.getRoomPrivateKey() != null
                                            && existingRoomUser.getRoomPrivateKey().equals(roomPrivateKeyAsStrEnc)))) {
                                        //already known
                                        continue;
                                    }

                                    // The secret is saved before the room-type check, so rooms of
                                    // type 1 and 3 keep their key even though their row is deleted
                                    // next.
                                    cipherKeys.put(roomId, privateKeyAsStr);
                                    PreferencesManager.getInstance().putStringMap(cipherKeys, "cipherKeys");

                                    // For rooms of type 1 and 3 only the key is kept. The row is
                                    // removed and the key-change notification is raised after this
                                    // step.
                                    if (chatRoom.getType() == 1 || chatRoom.getType() == 3) {
                                        roomPrivateKeyOrHotelsChanged = true;
                                        chatDB.deleteRoomUserEntry(roomId, userId);
                                        continue;
                                    }

                                    // The sealed key is written to the existing row only if it
                                    // differs. The row is looked up again if it was not found
                                    // before; if there is still none, nothing is inserted.
                                    if ((existingRoomUser == null) || (existingRoomUser.getRoomPrivateKey() == null || !existingRoomUser.getRoomPrivateKey().equals(roomPrivateKeyAsStrEnc))) {
                                        if (existingRoomUser == null) {
                                            existingRoomUser = chatDB.getRoomUser(roomId, userId);
                                        }

                                        if (existingRoomUser != null) {
                                            chatDB.setRoomUserKey(roomId, userId, fromDate, roomPrivateKeyAsStrEnc, "false");
                                            // Only a membership with status 2 raises the change
                                            // flag when its key changes.
                                            if (changeInNonMessagesTables != null && status == 2) {
                                                changeInNonMessagesTables.set(true);
                                            }
                                        }
                                    }
                                } else {
                                    //no key received: only the owner of rooms of type 2 and 4 can restore it
                                    String roomSecretKeyBase64 = null;
                                    // Without a received key, only the owner of a type 2 or 4 room
                                    // can restore it from its own stored secret; everyone else
                                    // falls to the keyless rewrite.
                                    if ((chatRoom.getType() == 2 || chatRoom.getType() == 4) && chatRoom.getOwnerId().equals(me.getId())) {
                                        roomSecretKeyBase64 = PreferencesManager.getInstance().getStringMap("cipherKeys").get(roomId);
                                    }
                                    // Same rewrite rule as above: only a row that differs from a
                                    // keyless one with this status is replaced.
                                    if (roomSecretKeyBase64 == null) {
                                        if (existingRoomUser == null || existingRoomUser.getStatus() != status
                                                || existingRoomUser.getRoomPrivateKey() != null || existingRoomUser.getSent() == null) {
                                            chatDB.deleteRoomUserEntry(roomId, userId);
                                            chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, fromDate, "false", null, status);
                                        }
                                        continue;
                                    }

                                    // Checks the stored secret against the room's public key with
                                    // a random sample before sealing it again.
                                    try {
                                        String chatRoomPublicKey = chatRoom.getPublicKey();
                                        String sampleString = UUID.randomUUID().toString();
                                        byte[] pKey = Base64.decode(chatRoomPublicKey, Base64.NO_WRAP);
                                        byte[] sKey = Base64.decode(roomSecretKeyBase64, Base64.NO_WRAP);
                                        byte[] plainText = sampleString.getBytes(StandardCharsets.UTF_8);
                                        byte[] encryptedMessage = new byte[plainText.length + Box.SEALBYTES];

                                        // If the stored secret matches, it is sealed for the local
                                        // user again. If not, addRoomUser makes a new room pair
                                        // with addOrUpdateOthers false, so other members' rows are
                                        // not changed here.
                                        if (sodium.cryptoBoxSeal(encryptedMessage, plainText, plainText.length, pKey)
                                                && sodium.cryptoBoxSealOpen(new byte[encryptedMessage.length - Box.SEALBYTES], encryptedMessage, encryptedMessage.length, pKey, sKey)) {
                                            //the stored key is valid: seal it for me again
                                            byte[] myPublicKey = Base64.decode(me.getPublicKey(), Base64.NO_WRAP);
                                            // The secret is sealed with the local user's public
                                            // key; 32 bytes plus 48 gives an 80-byte value.
                                            byte[] sealedForMe = new byte[sKey.length + Box.SEALBYTES];
                                            if (sodium.cryptoBoxSeal(sealedForMe, sKey, sKey.length, myPublicKey)) {
                                                String sealedForMeBase64 = Base64.encodeToString(sealedForMe, Base64.NO_WRAP);

                                                chatDB.deleteRoomUserEntry(roomId, userId);
                                                // A newly created row gets sent flag "false" and a
                                                // replaced existing row gets null. The hotel id
                                                // comes from the room, not the entry.
                                                chatDB.insertChatRoomUserIfNotExist(roomId, userId, chatRoom.getHotelId(), fromDate, (existingRoomUser == null) ? "false" : null, sealedForMeBase64, status);
                                            }
                                        } else {
                                            //the stored key is invalid: generate a new room key pair
                                            addRoomUser(chatRoom, me, fromDate, status, false);
                                        }
                                    } catch (Exception | Error e) {
                                        // Exceptions and Errors from this restore path are only
                                        // logged, and the entry keeps whatever row it had.
                                        Logger.error("HttpUtility", "Exception!!!", e);
                                    }
                                }
                            } else {
                                //entry of another user
                                ChatRoomMember roomUser = chatDB.getRoomUser(roomId, userId);
                                // A row with local changes not sent yet (sent "false") is not
                                // overwritten by server data.
                                if (roomUser != null && roomUser.getSent() != null && roomUser.getSent().equals("false")) {
                                    //local changes not sent yet
                                    continue;
                                }

                                // The row is deleted before the type 4 check, so a member who
                                // fails that check ends up with no row at all.
                                chatDB.deleteRoomUserEntry(roomId, userId);
                                if (chatRoom.getType() == 4) {
                                    ChatUser chatUser = chatDB.getChatUserById(userId);
                                    // Same type 4 rule as for the local user, applied to this
                                    // member. An unknown member makes chatUser null and throws, so
                                    // the entry is only logged after the delete.
                                    if ((!chatRoom.getOwnerId().equals(userId) || chatUser.getAdminByHotelId() != null)
                                            && (chatUser.getAdminByHotelId() == null || !chatUser.getAdminByHotelId().equals(chatRoom.getHotelId()))) {
                                        continue;
                                    }
                                }

                                // Rows from the server get a null sent flag, so they are not sent
                                // back; keys shorter than 10 characters are stored as null.
                                if ((roomPrivateKeyAsStrEnc != null) && roomPrivateKeyAsStrEnc.length() >= 10) {
                                    chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, fromDate, null, roomPrivateKeyAsStrEnc, status);
                                } else {
                                    chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, fromDate, null, null, status);
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions only log, including the ids and the received sealed key.
                            Logger.error("HttpUtility", "Exception!!! roomId = " + roomId + ", userId = " + userId + ", roomPrivateKeyAsStrEnc = " + roomPrivateKeyAsStrEnc, e);
                        } catch (Error e) {
                            // On an Error, such as AssertionError, the row is replaced by a
                            // keyless one. Only the local user's row gets sent flag "false"; the
                            // status is the last one read.
                            Logger.error("HttpUtility", "Exception!!! roomId = " + roomId + ", userId = " + userId + ", roomPrivateKeyAsStrEnc = " + roomPrivateKeyAsStrEnc, e);
                            chatDB.deleteRoomUserEntry(roomId, userId);

                            String sentFlag = me.getId().equals(userId) ? "false" : null;
                            chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, fromDate, sentFlag, null, lastReadStatus);
                        }
                    }

                    // After the room users, an admin is added to the qualifying type 4 rooms of
                    // their hotel, dated with fromDate.
                    if (me != null && me.getAdminByHotelId() != null) {
                        addUserToHotelRooms(fromDate, me, chatDB);
                    }

                    // This notification is sent only from inside the room-users block, so a change
                    // flagged in the users or rooms steps is not announced here when no room users
                    // arrived.
                    if (changeInNonMessagesTables != null && changeInNonMessagesTables.get()) {
                        AppFragmentTabs tabs = AppFragmentTabs.getInstance();
                        if (tabs != null && tabs.getChatListener() != null) {
                            tabs.getChatListener().onChatChange("changesInNonMessagesTables");
                        }
                    }
                }

                // Raised when the stored hotel state changed or a type 1 or 3 room key changed.
                if (roomPrivateKeyOrHotelsChanged) {
                    AppFragmentTabs tabs = AppFragmentTabs.getInstance();
                    if (tabs != null && tabs.getChatListener() != null) {
                        tabs.getChatListener().onChatChange("roomPrivateKeyOrHotelsChanged");
                    }
                }

                // Runs after cipherKeys was updated above, so newly learned room secrets are
                // sealed for members who have no key yet.
                resealMissingRoomKeys();

                //process incoming messages
                ArrayList<Object> messagesL = (ArrayList<Object>) body.get("messages");
                // Messages come last because decrypting them needs the room secrets stored above.
                if (messagesL != null && !messagesL.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    LinkedHashMap msgM;

                    // If the local id is still unknown, the messages are handled without the
                    // active-member check and without marking own messages.
                    if (myId == null) {
                        ChatUser chatUserMe = chatDB.getChatUserById(null);
                        if (chatUserMe != null) {
                            myId = chatUserMe.getId();
                        }
                    }
                    String chatUserMeId = myId;

                    boolean atLeastOneMessageWasAdded = false;
                    Iterator<Object> it = messagesL.iterator();
                    while (it.hasNext()) {
                        // As before, this cast is outside the try, so a non-map message ends the
                        // whole method.
                        msgM = (LinkedHashMap) it.next();
                        try {
                            String roomId = (String) msgM.get("roomId");

                            // Messages for rooms that isRoomInactive reports as inactive are
                            // dropped.
                            if (chatDB.isRoomInactive(roomId)) {
                                continue;
                            }

                            if (chatUserMeId != null) {
                                // When the local id is known, the local user must be active or
                                // invited in the room, or the message is dropped.
                                if (!chatDB.isUserActiveOrInvitedInRoom(roomId, chatUserMeId)) {
                                    continue;
                                }
                            }

                            // A message for an unknown room makes this lookup null and throws; it
                            // is logged and skipped before its id reaches processedIds.
                            String roomPublicKeyFromDB = chatDB.getChatRoomById(roomId).getPublicKey();
                            String roomSecretKey = PreferencesManager.getInstance().getStringMap("cipherKeys").get(roomId);
                            // Text is decrypted only when both halves are known. Otherwise it is
                            // stored raw as "no" for decryptStoredMessages to open later.
                            boolean isEncryptionEnabled = roomSecretKey != null && roomPublicKeyFromDB != null;

                            Boolean removed = (Boolean) msgM.get("removed");
                            String senderId = (String) msgM.get("senderId");

                            // On later syncs own messages are skipped unless they were removed,
                            // and everything is skipped while the local id is unknown. On the
                            // first sync, with lastSyncTime 0, own messages are inserted too.
                            if (lastSyncTime > 0L) {
                                if (chatUserMeId != null) {
                                    //my own messages are already stored unless they were removed
                                    if (chatUserMeId.equals(senderId)) {
                                        if (removed == null || !removed) {
                                            continue;
                                        }
                                    }
                                } else {
                                    continue;
                                }
                            }

                            String id = (String) msgM.get("id");

                            //skip messages processed already unless they were removed
                            if (processedIds != null) {
                                // A repeated id is skipped unless it is a removal. The id is added
                                // before the message is processed, so one that fails to decrypt is
                                // skipped in later syncs while it stays among the last 200 ids.
                                if (processedIds.contains(id)) {
                                    if (removed == null || !removed) {
                                        continue;
                                    }
                                }
                                processedIds.add(id);
                            }

                            ChatEntry m = new ChatEntry();

                            // A removal marks an existing message removed; a removal for an
                            // unknown message does nothing.
                            if (removed != null && removed) {
                                //a removal entry
                                if (chatDB.getChatEntryById(id) != null) {
                                    chatDB.setMessageIsRemoved(id, "true", "true");
                                    atLeastOneMessageWasAdded = true;
                                    if (removedMessage != null) {
                                        removedMessage.set(true);
                                    }
                                }
                                continue;
                            }

                            // The dates must be Longs and duration an Integer; any other type
                            // throws and the message is logged and skipped.
                            Long dateCreated = (Long) msgM.get("dateCreated");

                            Long dateReceived = (Long) msgM.get("dateReceived");
                            String content = (String) msgM.get("content");
                            String messageType = (String) msgM.get("type");
                            Integer duration = (Integer) msgM.get("duration");
                            String hotelId = (String) msgM.get("hotelId");

                            m.setId(id);
                            m.setRoomId(roomId);
                            m.setSenderId(senderId);
                            if (duration != null) {
                                m.setDuration(duration);
                            }

                            // A message without a type throws here and is logged and skipped.
                            if (messageType.equals("TEXT")) {
                                if (!isEncryptionEnabled) {
                                    m.setContent(content);
                                    m.setDeciphered("no");
                                } else {
                                    //decrypt text with room public key and room secret key
                                    byte[] pKey = Base64.decode(roomPublicKeyFromDB, Base64.NO_WRAP);
                                    byte[] sKey = Base64.decode(roomSecretKey, Base64.NO_WRAP);
                                    byte[] encryptedMessage = Base64.decode(content, Base64.NO_WRAP);

                                    // Same sizing as in decryptStoredMessages. A failed open
                                    // raises AssertionError, which the catch takes, so the message
                                    // is not stored even though its id is already in processedIds.
                                    byte[] unencryptedMessage = new byte[encryptedMessage.length - Box.SEALBYTES];
                                    long encryptedMessageLength = encryptedMessage.length;
                                    boolean ok = sodium.cryptoBoxSealOpen(unencryptedMessage, encryptedMessage, encryptedMessageLength, pKey, sKey);
                                    Assert.assertTrue(ok);
                                    // make a string out of it
                                    String decryptedStr = new String(unencryptedMessage, StandardCharsets.UTF_8);

                                    m.setContent(decryptedStr);
                                    m.setDeciphered("yes");
                                }
                            } else {
                                // Non-text content is stored as it came, without decryption and
                                // without a deciphered mark.
                                m.setContent(content);
                            }

                            m.setType(messageType);

                            m.setDateCreated(dateCreated);
                            m.setDateReceived(dateReceived);
                            // The update date starts out equal to the receive date.
                            m.setDateUpdated(dateReceived);

                            m.setHotelId(hotelId);

                            // Messages from the local user are marked as own, and media among them
                            // count as already uploaded, so ChatSender does not upload them again.
                            if ((chatUserMeId != null) && chatUserMeId.equals(senderId)) {
                                m.markAsOwn();

                                if (!messageType.equals("TEXT")) {
                                    m.markMediaUploaded();
                                }
                            } else {
                                // Messages from everyone else are stored unread.
                                m.setRead("false");
                            }

                            // Stored with true as the second argument, unlike the welcome message,
                            // which uses false.
                            chatDB.insertMessage(m, true);
                            if (newMessageReceived != null) {
                                newMessageReceived.set(true);
                            }
                            atLeastOneMessageWasAdded = true;
                        } catch (Exception | Error e) {
                            Logger.error("HttpUtility", "Exception!!!", e);
                        }
                    }

                    // One notification is sent for the whole batch, covering both additions and
                    // removals.
                    if (atLeastOneMessageWasAdded) {
                        AppFragmentTabs tabs = AppFragmentTabs.getInstance();
                        if (tabs != null && tabs.getChatListener() != null) {
                            tabs.getChatListener().onChatChange("atLeastOneMessageWasAddedOrChanged");
                        }
                    }
                }

                // Only after hotels were received: cleanWrongRooms runs, and stored undeciphered
                // messages get another decryption try with the keys just learned.
                if (hotelsReceived) {
                    ChatDB.getInstance().cleanWrongRooms();
                    decryptStoredMessages();
                }
            }
            // Returns whether at least one received hotel was allowed; with no hotels it stays
            // false.
            return activeHotelExists;
        }
    }

    /**
     * A callable class responsible for sending messages and handling uploads to the chat server.
     */
    public static final class ChatSender implements Callable<Boolean> {

        /**
         * Built once in the constructor, so a ChatSender sends a snapshot; rows changed afterwards
         * wait for the next ChatSender.
         */
        public final String payloadJson;
        /**
         * The entries given to the constructor. When null, call uploads media for every unsent
         * entry in the database instead.
         */
        public final List<ChatEntry> entries;
        /**
         * Set while building whenever anything was written; call sends nothing when it is false.
         */
        public final AtomicBoolean someDataPresent;

        /**
         * Building happens on the constructing thread and can regenerate room keys via addRoomUser
         * before call ever runs.
         */
        public ChatSender(List<ChatEntry> entriesIn) {

            someDataPresent = new AtomicBoolean(false);

            payloadJson = buildChatJson(entriesIn, someDataPresent);

            entries = entriesIn;
        }

        /**
         * Returns the value as the content of a JSON string literal, without the enclosing quotes.
         */
        private static String jsonText(Object value) {
            // JSONObject.quote escapes quotes, backslashes and control characters and wraps the
            // result in quotes, which are then stripped. For example, a"b becomes a\"b, and a null
            // value becomes the text null.
            String quoted = JSONObject.quote(String.valueOf(value));
            return quoted.substring(1, quoted.length() - 1);
        }

        /**
         * Constructs chat JSON for sending.
         * @param entriesNotSent List of messages not yet sent, null for all of them.
         * @param anyData Atomic flag to indicate if data is present.
         * @return JSON string representing the chat data.
         */
        public static String buildChatJson(List<ChatEntry> entriesNotSent, AtomicBoolean anyData) {
            // A successful build always writes the four arrays messages, rooms, roomUsers and
            // users, each possibly empty, e.g. {"messages": [],"rooms": [],"roomUsers":
            // [],"users": []}. markSentFromPayload reads all four.
            StringBuilder builder = new StringBuilder();

            // Rooms of the local user whose key fails the check are re-keyed during the build, so
            // the payload carries the new room key.
            ChatDB chatDB = ChatDB.getInstance();
            Box.Native sodium = AGApplication.lazySodium;

            // Same monitor as processServerResponse, so the payload is never built from a
            // half-applied server response.
            synchronized (ChatDB.MONITOR) {
                try {
                    builder.append("{");

                    // Ensures each room's key check runs at most once per payload, however many of
                    // its messages are queued.
                    Set<String> checkedRooms = new HashSet<>();

                    //messages
                    List<ChatEntry> selectedEntries = entriesNotSent != null ? entriesNotSent : chatDB.getChatEntriesNotSent(false);

                    // Messages come first, so any room re-keyed during the check is picked up by
                    // the rooms and roomUsers sections below.
                    builder.append("\"messages\": [");
                    // i counts written messages so commas go only between entries; a message that
                    // throws before its opening brace is left out.
                    int i = 0;

                    for (ChatEntry message : selectedEntries) {
                        try {
                            byte[] pKey = null;
                            // A message whose room is missing throws here and is logged and left
                            // out.
                            ChatRoom chatRoom = chatDB.getChatRoomById(message.getRoomId());
                            ChatUser sender = chatDB.getChatUserById(null);
                            String publicKeyStr = chatDB.getChatRoomById(message.getRoomId()).getPublicKey();

                            //once per own room: check the stored room key and regenerate it if invalid
                            if (!checkedRooms.contains(message.getRoomId()) && sender != null
                                    && chatRoom.getOwnerId().equals(sender.getId())
                                    && (message.getRemoved() == null || message.getRemoved().equals("false"))) {
                                // The check applies only to rooms the local user owns, and only
                                // for messages not marked removed.
                                checkedRooms.add(message.getRoomId());

                                // A UUID plus the current time is sealed with the room's public
                                // key and opened with the stored secret to test the pair.
                                String sampleString = UUID.randomUUID().toString() + System.currentTimeMillis();
                                String roomSecretKeyBase64 = PreferencesManager.getInstance().getStringMap("cipherKeys").get(message.getRoomId());

                                pKey = Base64.decode(publicKeyStr, Base64.NO_WRAP);
                                byte[] sKey = roomSecretKeyBase64 == null ? null : Base64.decode(roomSecretKeyBase64, Base64.NO_WRAP);
                                byte[] plainText = sampleString.getBytes(StandardCharsets.UTF_8);
                                byte[] encryptedMessage = new byte[plainText.length + Box.SEALBYTES];
                                // without the room's secret key here the pair counts as broken
                                boolean ok = sKey != null && sodium.cryptoBoxSeal(encryptedMessage, plainText, plainText.length, pKey);

                                if (ok) {
                                    byte[] unencryptedMessage = new byte[encryptedMessage.length - Box.SEALBYTES];
                                    ok = sodium.cryptoBoxSealOpen(unencryptedMessage, encryptedMessage, encryptedMessage.length, pKey, sKey);
                                    if (!ok) {
                                        // addRoomUser with -1 keeps the stored status, and with
                                        // true seals the new secret for every other member as
                                        // well.
                                        addRoomUser(chatRoom, sender, System.currentTimeMillis(), -1, true);
                                    }
                                } else {
                                    // Reached when the secret is missing or sealing fails; re-keys
                                    // the room the same way.
                                    addRoomUser(chatRoom, sender, System.currentTimeMillis(), -1, true);
                                }
                            }

                            if (i > 0) {
                                builder.append(",");
                            }

                            builder.append("{");

                            builder.append("\"id\":\"");
                            builder.append(jsonText(message.getId()));
                            builder.append("\",");

                            builder.append("\"roomId\":\"");
                            builder.append(jsonText(message.getRoomId()));
                            builder.append("\",");

                            builder.append("\"senderId\":\"");
                            builder.append(jsonText(message.getSenderId()));
                            builder.append("\",");

                            builder.append("\"type\":\"");
                            builder.append(jsonText(message.getType()));
                            builder.append("\",");

                            // Duration is written as a JSON string, for example "duration":"12".
                            if (message.getDuration() != null) {
                                builder.append("\"duration\":\"");
                                builder.append(message.getDuration());
                                builder.append("\",");
                            }

                            // Only "true" writes the removed field; any other value leaves it out.
                            if (message.getRemoved() != null) {
                                if (message.getRemoved().equals("true")) {
                                    builder.append("\"removed\":");
                                    builder.append(true);
                                    builder.append(",");
                                }
                            }

                            builder.append("\"dateCreated\":");
                            // Written as a bare number; a null date is written as the text null.
                            builder.append(message.getDateCreated());
                            builder.append(",");

                            builder.append("\"content\":\"");

                            String messageContent;
                            // Text is always sealed with the room's public key before sending, so
                            // the payload never carries plain text for text messages.
                            if (message.getType().equals("TEXT")) {
                                byte[] plainText = message.getContent().getBytes(StandardCharsets.UTF_8);
                                // the room key as it is now: the check above may have just replaced it
                                pKey = Base64.decode(chatDB.getChatRoomById(message.getRoomId()).getPublicKey(), Base64.NO_WRAP);
                                byte[] encryptedMessage = new byte[plainText.length + Box.SEALBYTES];
                                boolean ok = sodium.cryptoBoxSeal(encryptedMessage, plainText, plainText.length, pKey);
                                // A failed seal raises AssertionError, which the per-message catch
                                // takes, so this message is left out.
                                Assert.assertTrue(ok);
                                // base64 encode message
                                messageContent = Base64.encodeToString(encryptedMessage, Base64.NO_WRAP);
                            } else {
                                // Non-text content, such as a media reference, is written as
                                // stored.
                                messageContent = message.getContent();
                            }
                            builder.append(jsonText(messageContent));
                            builder.append("\"");

                            builder.append("}");
                            i++;

                            // Set only after the message is fully written.
                            anyData.set(true);
                        } catch (Exception | Error e) {
                            Logger.error("HttpUtility", "Exception!!!", e);
                        }
                    }

                    builder.append("],");

                    //rooms
                    ArrayList<ChatRoom> selectedRooms = new ArrayList<>();
                    // Rooms are collected only when the local user exists; getChatRoomsNotSent is
                    // given that user's id.
                    ChatUser user = chatDB.getChatUserById(null);
                    if (user != null) {
                        selectedRooms = chatDB.getChatRoomsNotSent(user.getId());
                    }

                    builder.append("\"rooms\": [");
                    i = 0;
                    // Status and type below are written as bare numbers, unlike the quoted
                    // strings.
                    for (ChatRoom room : selectedRooms) {
                        if (i > 0) {
                            builder.append(",");
                        }

                        builder.append("{");

                        builder.append("\"id\":\"");
                        builder.append(jsonText(room.getId()));
                        builder.append("\",");

                        builder.append("\"name\":\"");
                        builder.append(jsonText(room.getName()));
                        builder.append("\",");

                        builder.append("\"dateCreated\":");
                        builder.append(room.getDateCreated());
                        builder.append(",");

                        builder.append("\"ownerId\":\"");
                        builder.append(jsonText(room.getOwnerId()));
                        builder.append("\",");

                        // The publicKey field is left out for rooms without a key.
                        String roomKey = room.getPublicKey();
                        if (roomKey != null) {
                            builder.append("\"publicKey\":\"");
                            builder.append(jsonText(roomKey));
                            builder.append("\",");
                        }

                        builder.append("\"status\":");
                        builder.append(room.getStatus());
                        builder.append(",");

                        builder.append("\"type\":");
                        builder.append(room.getType());
                        builder.append(",");

                        builder.append("\"hotelId\":\"");
                        builder.append(jsonText(room.getHotelId()));
                        builder.append("\"");

                        builder.append("}");
                        i++;

                        anyData.set(true);
                    }

                    builder.append("],");

                    //room users
                    ArrayList<ChatRoomMember> selectedRoomUsers = chatDB.getRoomUsersNotSent();

                    // Unsent membership rows, carrying the sealed room keys made by addRoomUser or
                    // sealRoomKeyForUser.
                    builder.append("\"roomUsers\": [");
                    i = 0;
                    for (ChatRoomMember roomUser : selectedRoomUsers) {
                        if (i > 0) {
                            builder.append(",");
                        }

                        builder.append("{");

                        builder.append("\"roomId\":\"");
                        builder.append(jsonText(roomUser.getRoomId()));
                        builder.append("\",");

                        builder.append("\"userId\":\"");
                        builder.append(jsonText(roomUser.getUserId()));
                        builder.append("\",");

                        builder.append("\"hotelId\":\"");
                        builder.append(jsonText(roomUser.getHotelId()));
                        builder.append("\",");

                        // The sealed key is included only when present.
                        String privateKey = roomUser.getRoomPrivateKey();
                        if (privateKey != null) {
                            builder.append("\"roomPrivateKey\":\"");
                            builder.append(jsonText(privateKey));
                            builder.append("\",");
                        }

                        // Unlike in rooms, status is written here as a quoted string.
                        builder.append("\"status\":\"");
                        builder.append(roomUser.getStatus());
                        builder.append("\",");

                        builder.append("\"dateAdded\":");
                        // A row without dateAdded throws here. The outer catch then clears
                        // anyData, so call sends nothing at all.
                        builder.append(roomUser.getDateAdded().getTime());

                        builder.append("}");
                        i++;

                        anyData.set(true);
                    }

                    builder.append("],");

                    //users: only me, if anything else is sent or I am not sent yet
                    ArrayList<ChatUser> selectedUsers = new ArrayList<>();

                    // The local user is added when anything else is in the payload or their read
                    // flag is "false".
                    if (user != null && (anyData.get() || user.getReadFlag().equals("false"))) {
                        selectedUsers.add(user);
                    }

                    builder.append("\"users\": [");
                    for (ChatUser u : selectedUsers) {
                        builder.append("{");

                        builder.append("\"id\":\"");
                        builder.append(jsonText(u.getId()));
                        builder.append("\",");

                        builder.append("\"nickName\":\"");
                        builder.append(jsonText(u.getNickName()));
                        builder.append("\",");

                        // Personal name fields are written for the local user.
                        if (user.getId().equals(u.getId())) {
                            builder.append("\"firstName\":\"");
                            builder.append(jsonText(u.getFirstName()));
                            builder.append("\",");

                            builder.append("\"lastName\":\"");
                            builder.append(jsonText(u.getLastName()));
                            builder.append("\",");

                            builder.append("\"companyName\":\"");
                            builder.append(jsonText(u.getCompanyName()));
                            builder.append("\",");
                        }

                        if (u.getPublicKey() != null) {
                            builder.append("\"publicKey\":\"");
                            builder.append(jsonText(u.getPublicKey()));
                            builder.append("\",");
                        }

                        if (u.getAdminByHotelId() != null) {
                            builder.append("\"adminByHotelId\":\"");
                            builder.append(jsonText(u.getAdminByHotelId()));
                            builder.append("\",");
                        }

                        builder.append("\"dateCreated\":");
                        builder.append(u.getDateCreated());

                        builder.append("}");

                        // The users section also counts as data.
                        anyData.set(true);
                    }

                    builder.append("]");

                    builder.append("}");
                } catch (Exception e) {
                    // Any exception outside a single message clears anyData, so call skips the
                    // send and the payload text is left unused.
                    Logger.error("HttpUtility", "Exception!!!", e);
                    anyData.set(false);
                }
            }
            // Returns the text built so far, even after a failure.
            return builder.toString();
        }

        /**
         * Sends the chat update to the server and uploads any pending media.
         * @return True if the operations were successful; otherwise, false.
         */
        @Override
        public final Boolean call() {
            synchronized (syncLock) {
                // Set inside the lock and cleared in finally, so it is true only while a send
                // holds syncLock.
                syncing = true;
                try {
                    ChatDB chatDB = ChatDB.getInstance();

                    // sending the json with message to the server
                    if (someDataPresent.get()) {
                        // Same token choice as in ChatFetcher.
                        String chatToken = PreferencesManager.instance.getTokenForChat();
                        HttpRequestHelper.setToken(chatToken != null ? chatToken : HotelInfoPreferences.getToken());

                        ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequestForContact("https://api.example/rest/chat/sendMessages", payloadJson, ResponseData.class, false);
                        // Any response code counts as failure. A null holder makes requireNonNull
                        // throw, which is caught. Returning false here leaves all rows unsent and
                        // skips the media upload.
                        if (responseHolder == null || responseHolder.getResponseCode() != null) {
                            try {
                                Objects.requireNonNull(responseHolder);
                                Logger.error("HttpUtility", "Exception!!! Failed to send chat data to server! \n" + payloadJson + "\nResponse code = " + responseHolder.getResponseCode(), null);
                            } catch (Exception e) {
                                Logger.error("HttpUtility", "Exception!!!", e);
                            }
                            return false;
                        }
                        // Marks exactly the rows in the payload. A parse failure throws to the
                        // outer catch, which returns false.
                        markSentFromPayload(payloadJson);
                    }

                    // With explicit entries only those are checked; otherwise the database is
                    // asked for unsent entries.
                    if (entries != null) {
                        // check all the media entries if they are uploaded
                        for (ChatEntry ent : entries) {
                            // finding entries in the local chatDB
                            ChatEntry entry = chatDB.getChatEntryById(ent.id);
                            // check content type
                            if (entry != null && !entry.type.equals("TEXT")) {
                                // only own entries are uploaded
                                if (entry.mine != null && entry.mine.equals("true")) {
                                    // check if the file is uploaded
                                    if (entry.mediaSent != null && entry.mediaSent.equals("false")) {
                                        // Each media entry has its own try, so one failed check or
                                        // upload does not stop the rest.
                                        try {
                                            String checkResponseString;

                                            String token = PreferencesManager.instance.getTokenForChat();
                                            if (token != null) {
                                                HttpRequestHelper.setToken(token);
                                            } else {
                                                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                            }
                                            // The profile id is appended to the check URL when
                                            // known.
                                            if (PreferencesManager.instance.getChatProfileId() != null) {
                                                // generate url for request
                                                String checkEntryWasUploadedURL = "https://api.example/rest/chat/checkupload/" + entry.id + "/" + PreferencesManager.instance.getChatProfileId();
                                                checkResponseString = HttpRequestHelper.checkEntryWasUploadedRequest(checkEntryWasUploadedURL);
                                            } else {
                                                // generate url for request
                                                String checkEntryWasUploadedURL = "https://api.example/rest/chat/checkupload/" + entry.id;
                                                checkResponseString = HttpRequestHelper.checkEntryWasUploadedRequest(checkEntryWasUploadedURL);
                                            }

                                            // convert response string into JSONObject and parsing boolean "result"
                                            JSONObject responseJSON = new JSONObject(checkResponseString);
                                            // getBoolean throws if "result" is missing or not a
                                            // boolean, and the entry stays unsent.
                                            boolean result = responseJSON.getBoolean("result");

                                            // if the check is passed upload file
                                            if (result) {
                                                // set token to server request
                                                if (token != null) {
                                                    // Sets the same token again, right before the
                                                    // upload.
                                                    HttpRequestHelper.setToken(token);
                                                } else {
                                                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                                }

                                                // A null upload response leaves mediaSent "false",
                                                // so the entry is tried again next time.
                                                if (HttpRequestHelper.sendPostRequestWithMultipart(entry) == null) {
                                                    continue;
                                                }
                                            }

                                            // Also reached when the check returned false: no
                                            // upload is made and the entry is marked sent.
                                            chatDB.setMessageMediaIsSent(entry.id, "true");
                                        } catch (Exception e) {
                                            Logger.error("HttpUtility", "Exception!!!", e);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // checking for media in database that are not uploaded and upload them to server
                        ArrayList<ChatEntry> unsentEntries = chatDB.getChatEntriesNotSent(true);
                        // Unlike the branch above, these entries come from
                        // getChatEntriesNotSent(true) rather than from the constructor.
                        for (ChatEntry entry : unsentEntries) {
                            // making sure that entry is not a text entry
                            if (entry != null && !entry.type.equals("TEXT")) {
                                // only own entries are uploaded
                                if (entry.mine != null && entry.mine.equals("true")) {
                                    // check if the file is uploaded
                                    if (entry.mediaSent != null && entry.mediaSent.equals("false")) {
                                        try {
                                            String checkResponseString;
                                            // Any alreadyUploaded value other than null or "false"
                                            // marks the media sent without a server request.
                                            if (entry.alreadyUploaded != null && !entry.alreadyUploaded.equals("false")) {
                                                chatDB.setMessageMediaIsSent(entry.id, "true");
                                                continue;
                                            }

                                            // check the server if file is already uploaded
                                            String token = PreferencesManager.instance.getTokenForChat();
                                            if (token != null) {
                                                HttpRequestHelper.setToken(token);
                                            } else {
                                                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                            }
                                            if (PreferencesManager.instance.getChatProfileId() != null) {
                                                // generate url for request
                                                String checkEntryWasUploadedURL = "https://api.example/rest/chat/checkupload/" + entry.id + "/" + PreferencesManager.instance.getChatProfileId();
                                                checkResponseString = HttpRequestHelper.checkEntryWasUploadedRequest(checkEntryWasUploadedURL);
                                            } else {
                                                // generate url for request
                                                String checkEntryWasUploadedURL = "https://api.example/rest/chat/checkupload/" + entry.id;
                                                checkResponseString = HttpRequestHelper.checkEntryWasUploadedRequest(checkEntryWasUploadedURL);
                                            }

                                            // convert response string into JSONObject and parsing boolean "result"
                                            JSONObject responseJSON = new JSONObject(checkResponseString);
                                            boolean result = responseJSON.getBoolean("result");

                                            // if the check is passed upload file
                                            if (result) {
                                                // set token to server request
                                                if (token != null) {
                                                    HttpRequestHelper.setToken(token);
                                                } else {
                                                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                                }

                                                // As above, a null upload response leaves the entry
                                                // for a later attempt.
                                                if (HttpRequestHelper.sendPostRequestWithMultipart(entry) == null) {
                                                    continue;
                                                }
                                            }

                                            // Reached when the upload succeeded or the check
                                            // returned false.
                                            chatDB.setMessageMediaIsSent(entry.id, "true");
                                        } catch (Exception e) {
                                            Logger.error("HttpUtility", "Exception!!!", e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other failure returns false; the finally block below still resets
                    // syncing.
                    Logger.error("HttpUtility", "Exception!!!", e);
                    return false;
                } finally {
                    // Runs on every exit, including the early return after a failed send.
                    syncing = false;
                }

                // True once sending and the media pass have finished, even if some single uploads
                // were only logged.
                return true;
            }
        }

        /**
         * Marks the sent messages, rooms, room users and users as sent.
         * @param sentJson The JSON that was sent to the server.
         * @throws Exception If parsing fails.
         */
        public static void markSentFromPayload(String sentJson) throws Exception {
            // Reads the exact text that was sent, so only rows actually sent are marked and later
            // changes stay unsent.
            ChatDB chatDB = ChatDB.getInstance();

            // Ids written with jsonText come back unescaped here; for example, a\"b in the payload
            // yields a"b.
            JSONObject payload = new JSONObject(sentJson);

            // getJSONArray throws if an array is missing; a successful buildChatJson writes all
            // four.
            JSONArray messagesList = payload.getJSONArray("messages");
            for (int i = 0; i < messagesList.length(); i++) {
                chatDB.setMessageIsSent(messagesList.getJSONObject(i).getString("id"), "true");
            }

            JSONArray roomsList = payload.getJSONArray("rooms");
            for (int i = 0; i < roomsList.length(); i++) {
                // Rooms are marked by id only.
                chatDB.setRoomIsSent(roomsList.getJSONObject(i).getString("id"), "true");
            }

            JSONArray roomUsersList = payload.getJSONArray("roomUsers");
            for (int i = 0; i < roomUsersList.length(); i++) {
                // Room users have no single id, so they are marked by the pair of room id and user
                // id.
                chatDB.setRoomUserIsSent(roomUsersList.getJSONObject(i).getString("roomId"), roomUsersList.getJSONObject(i).getString("userId"), "true");
            }

            JSONArray usersList = payload.getJSONArray("users");
            for (int i = 0; i < usersList.length(); i++) {
                // Marks the local user sent.
                chatDB.setUserIsSent(usersList.getJSONObject(i).getString("id"), "true");
            }
        }
    }
}
