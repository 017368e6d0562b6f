package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.sqllite.ChatDB;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.prefs.PreferencesManager;

/**
 * Two devices of one hotel chat through the stand-in chat server with the app's own sync: each
 * device is the app's preferences and chat database, set aside while the other one runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSyncTest {
    private Context context;
    private SharedPreferences prefs;

    @BeforeClass
    public static void server() {
        AppTest.startServer();
    }

    @Before
    public void hotel() {
        context = AGApplication.context;
        prefs = PreferencesManager.instance.preferences;
        prefs.edit().putString("hotel_password", "krone-2024").commit();
    }

    // A device set aside: its preferences and its chat database file
    private final class Device {
        final Map<String, ?> settings = new HashMap<>(prefs.getAll());
        final File database = new File(context.getCacheDir(), UUID.randomUUID() + ".db");

        Device() throws Exception {
            ChatDB.instance.close();
            FileUtils.moveFile(context.getDatabasePath("chat.db"), database);
            context.deleteDatabase("chat.db");
            forget().putString("hotel_password", "krone-2024").commit();
            ChatDB.instance = new ChatDB(context);
            ChatSetup.processedIds.clear();
        }

        Device use() throws Exception {
            Device other = new Device();
            FileUtils.moveFile(database, context.getDatabasePath("chat.db"));
            SharedPreferences.Editor editor = forget();
            for (Map.Entry<String, ?> e : settings.entrySet()) {
                if (e.getValue() instanceof String) {
                    editor.putString(e.getKey(), (String) e.getValue());
                } else if (e.getValue() instanceof Long) {
                    editor.putLong(e.getKey(), (Long) e.getValue());
                } else if (e.getValue() instanceof Integer) {
                    editor.putInt(e.getKey(), (Integer) e.getValue());
                } else if (e.getValue() instanceof Set) {
                    editor.putStringSet(e.getKey(), (Set<String>) e.getValue());
                }
            }
            editor.commit();
            return other;
        }
    }

    private SharedPreferences.Editor forget() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            editor.remove(key);
        }
        return editor;
    }

    private static ChatUser joinChat() {
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        assertTrue(new ChatSetup.ChatSender(null).call());
        return ChatDB.getInstance().getChatUserById(null);
    }

    private ChatUser anna;
    private ChatUser ben;
    private Device bensPhone;
    private String[] keys;

    // Anna and Ben join the hotel's chat on their phones; Anna opens a private room with Ben, as
    // the room screen does. Anna's phone is in use after it.
    private ChatRoom roomOfTwo() throws Exception {
        anna = joinChat();
        assertNotNull(anna.getPublicKey());
        Device annasPhone = new Device();
        ben = joinChat();
        assertNotEquals(anna.id, ben.id);
        bensPhone = annasPhone.use();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        ChatDB db = ChatDB.getInstance();
        assertEquals(ben.getPublicKey(), db.getChatUserById(ben.id).getPublicKey());
        keys = AppUtils.getChatKeyPair();
        ChatRoom room = new ChatRoom();
        room.id = UUID.randomUUID().toString();
        room.name = "";
        room.publicFlag = "false";
        room.roomType = 2;
        room.createdAt = System.currentTimeMillis();
        room.ownerId = anna.id;
        room.hotelId = "hotel-krone";
        room.status = 0;
        room.publicKey = keys[0];
        assertEquals(1, db.insertChatRoomByMyOwn(room, new HashSet<>(Arrays.asList(anna.id, ben.id)), keys[1]));
        Map<String, String> cipherKeys = PreferencesManager.instance.getStringMap("cipherKeys");
        cipherKeys.put(room.id, keys[1]);
        PreferencesManager.instance.putStringMap(cipherKeys, "cipherKeys");
        return room;
    }

    private ChatEntry write(ChatRoom room, String type, String content) {
        ChatEntry entry = new ChatEntry();
        entry.id = UUID.randomUUID().toString();
        entry.roomId = room.id;
        entry.senderId = anna.id;
        entry.content = content;
        entry.type = type;
        entry.createdAt = entry.updatedAt = System.currentTimeMillis();
        entry.hotelId = room.hotelId;
        entry.mediaSent = "false";
        ChatDB.getInstance().insertMessageOrThrow(entry);
        assertTrue(new ChatSetup.ChatSender(Collections.singletonList(entry)).call());
        return entry;
    }

    @Test
    public void twoDevicesExchangeASealedMessage() throws Exception {
        ChatRoom room = roomOfTwo();
        ChatEntry entry = write(room, "TEXT", "Is the sauna open tonight?");
        assertTrue(ChatDB.getInstance().getChatEntriesNotSent(false).isEmpty());

        bensPhone.use();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        ChatEntry received = ChatDB.getInstance().getChatEntryById(entry.id);
        assertEquals("Is the sauna open tonight?", received.content);
        assertEquals("yes", received.deciphered);
        assertEquals(2, ChatDB.getInstance().getRoomUserStatus(room.id, ben.id));
        assertEquals(keys[1], PreferencesManager.instance.getStringMap("cipherKeys").get(room.id));
    }

    @Test
    public void anImageTravelsSealedAndIsShownOnTheOtherDevice() throws Exception {
        ChatRoom room = roomOfTwo();
        byte[] photo = new byte[5000];
        new java.util.Random(7).nextBytes(photo);
        FileUtils.writeByteArrayToFile(new File(AppUtils.mediaDirectory, "sauna.jpg"), photo);
        ChatEntry entry = write(room, "IMAGE", "sauna.jpg");
        assertEquals("true", ChatDB.getInstance().getChatEntryById(entry.id).mediaSent);

        bensPhone.use();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        assertEquals("sauna.jpg", ChatDB.getInstance().getChatEntryById(entry.id).content);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(screen);
        HandlerThread thread = new HandlerThread("image");
        thread.start();
        String path = AppUtils.mediaDirectory + "/sauna.jpg";
        new Handler(thread.getLooper()).post(new EncryptedImageDownloader(thread, path, screen, view, entry.id,
                room.publicKey, PreferencesManager.instance.getStringMap("cipherKeys").get(room.id)));
        thread.join(20000);
        assertArrayEquals(photo, FileUtils.readFileToByteArray(new File(path)));
        assertFalse(new File(AppUtils.mediaDirectory, "ciphered_sauna.jpg").exists());
    }

    @Test
    public void theFirstSyncSubscribesTheUserToItsPushes() {
        prefs.edit().putString("current_firebase_token", "push-token-1").commit();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        String me = PreferencesManager.instance.getChatProfileId();
        AppTest.waitUntil(() -> PreferencesManager.instance.getRegisteredUsersIds().contains(me));
    }

    @Test
    public void messagesWrittenWhenTheRoomKeyIsRenewedAreSealedWithTheNewKey() throws Exception {
        ChatRoom room = roomOfTwo();
        // Anna's phone holds a secret key that is not the room's: sending renews the room's keys
        Map<String, String> cipherKeys = PreferencesManager.instance.getStringMap("cipherKeys");
        cipherKeys.put(room.id, AppUtils.getChatKeyPair()[1]);
        PreferencesManager.instance.putStringMap(cipherKeys, "cipherKeys");
        ChatEntry entry = write(room, "TEXT", "Two towels, please.");
        assertNotEquals(room.publicKey, ChatDB.getInstance().getChatRoomById(room.id).publicKey);
        Device annasPhone = bensPhone.use();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        assertEquals("Two towels, please.", ChatDB.getInstance().getChatEntryById(entry.id).content);

        // and so does one with no secret key for the room at all
        bensPhone = annasPhone.use();
        cipherKeys = PreferencesManager.instance.getStringMap("cipherKeys");
        cipherKeys.remove(room.id);
        PreferencesManager.instance.putStringMap(cipherKeys, "cipherKeys");
        entry = write(room, "TEXT", "And a bathrobe.");
        bensPhone.use();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        assertEquals("And a bathrobe.", ChatDB.getInstance().getChatEntryById(entry.id).content);
    }

    @Test
    public void theBackgroundRefreshOfAHotelFetchesItsChat() throws Exception {
        HandlerThread thread = new HandlerThread("hotel-sync");
        thread.start();
        new Handler(thread.getLooper()).post(new ChatPreloadRunnable(thread, 1));
        thread.join(20000);
        assertEquals(2, PreferencesManager.instance.getHotelsWithActiveChatExist());
        assertEquals("hotel-krone", ChatDB.getInstance().getAllAllowedHotels().get(0).getId());
        assertNotNull(PreferencesManager.instance.getChatProfileId());
    }
}
