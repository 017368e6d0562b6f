/*
 * Runs two phones one after the other in a single app by swapping the shared preferences and the
 * chat.db file. Device takes a snapshot of the running phone and resets to a blank one; use()
 * restores a snapshot after taking one of whatever was running. The tests drive the app's sync
 * classes, ChatSetup.ChatFetcher and ChatSender, directly or through the room, history and start
 * screens. They check that text, image and voice messages sent on one phone arrive readable on the
 * other, that a renewed or missing room key still lets messages through, that a fresh database
 * still syncs, and that pushes from another client bring messages in.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.prefs.PreferencesManager;
import network.NetworkUtils;
import standin.ChatEndpoints;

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
        // Every phone belongs to the same hotel: the password is stored here before each test and
        // again after every Device reset.
        prefs.edit().putString("hotel_password", "krone-2024").commit();
    }

    // A device set aside: its preferences and its chat database file
    private final class Device {
        /**
         * Field initializers run before the constructor body. The preferences are therefore
         * copied, and a unique file name is picked, before the reset below.
         */
        final Map<String, ?> settings = new HashMap<>(prefs.getAll());
        final File database = new File(context.getCacheDir(), UUID.randomUUID() + ".db");

        Device() throws Exception {
            // The open database is closed before its file is moved, so no open handle refers to
            // the moved file.
            ChatDB.instance.close();
            FileUtils.moveFile(context.getDatabasePath("chat.db"), database);
            // deleteDatabase also removes any side files, so the new ChatDB starts empty.
            context.deleteDatabase("chat.db");
            forget().putString("hotel_password", "krone-2024").commit();
            ChatDB.instance = new ChatDB(context);
            // processedIds is static, so it is cleared to keep ids seen by one phone out of the
            // next.
            ChatSetup.processedIds.clear();
        }

        /**
         * The order matters. new Device() first moves the running phone's database aside and
         * blanks the preferences; only then is this snapshot's file moved back and its settings
         * written. The returned Device is the phone that was running. A Device can be restored
         * only once, because its file is moved out; that is why the tests reassign the result of
         * each swap.
         */
        Device use() throws Exception {
            Device other = new Device();
            FileUtils.moveFile(database, context.getDatabasePath("chat.db"));
            SharedPreferences.Editor editor = forget();
            // Only String, Long, Integer and Set values are written back.
            for (Map.Entry<String, ?> e : settings.entrySet()) {
                if (e.getValue() instanceof String) {
                    editor.putString(e.getKey(), (String) e.getValue());
                } else if (e.getValue() instanceof Long) {
                    editor.putLong(e.getKey(), (Long) e.getValue());
                } else if (e.getValue() instanceof Integer) {
                    editor.putInt(e.getKey(), (Integer) e.getValue());
                } else if (e.getValue() instanceof Set) {
                    // getAll returns string sets for Set entries, so the unchecked cast holds.
                    editor.putStringSet(e.getKey(), (Set<String>) e.getValue());
                }
            }
            editor.commit();
            return other;
        }
    }

    /**
     * The editor is returned uncommitted with every key removed. Callers add their values and
     * commit, so the removals and the new values go out in one commit.
     */
    private SharedPreferences.Editor forget() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            editor.remove(key);
        }
        return editor;
    }

    private static ChatUser joinChat() {
        // The fetch must answer "3" before the send with null, which sends whatever is pending.
        // What getChatUserById(null) then returns is used by the callers as the phone's own user.
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        assertTrue(new ChatSetup.ChatSender(null).call());
        return ChatDB.getInstance().getChatUserById(null);
    }

    /**
     * roomOfTwo sets these three fields. Afterwards the first user's phone is running and
     * bensPhone holds the second user's.
     */
    private ChatUser anna;
    private ChatUser ben;
    private Device bensPhone;
    // the room's secret key
    private String roomKey;

    // Anna and Ben join the hotel's chat on their phones; Anna opens a private room with Ben, as
    // the room screen does. Anna's phone is in use after it.
    private ChatRoom roomOfTwo() throws Exception {
        // The first user joins on a blank phone. That phone is then set aside, a fresh one joins
        // as the second user, and the two are swapped back.
        anna = joinChat();
        assertNotNull(anna.getPublicKey());
        Device annasPhone = new Device();
        ben = joinChat();
        assertNotEquals(anna.id, ben.id);
        bensPhone = annasPhone.use();
        // The fetch after swapping back lets the first phone learn the second user and its public
        // key.
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        ChatDB db = ChatDB.getInstance();
        assertEquals(ben.getPublicKey(), db.getChatUserById(ben.id).getPublicKey());
        ChatRoom room = CustomHolderMessagesActivityTest.room(anna, 2, ben.id);
        // The room's secret key as kept under "cipherKeys" is saved so the receiving phone can be
        // checked to end up with the same one.
        roomKey = PreferencesManager.instance.getStringMap("cipherKeys").get(room.id);
        return room;
    }

    /**
     * Builds an entry from the first user, inserts it locally and sends exactly that entry.
     * mediaSent starts as "false"; the image test expects "true" once the media has gone out.
     */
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
        // After the send, nothing is left unsent.
        assertTrue(ChatDB.getInstance().getChatEntriesNotSent(false).isEmpty());

        bensPhone.use();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        ChatEntry received = ChatDB.getInstance().getChatEntryById(entry.id);
        assertEquals("Is the sauna open tonight?", received.content);
        // The text arrives readable on the other phone and is marked as deciphered.
        assertEquals("yes", received.deciphered);
        assertEquals(2, ChatDB.getInstance().getRoomUserStatus(room.id, ben.id));
        // The receiving phone ends up holding the same room key the sender stored.
        assertEquals(roomKey, PreferencesManager.instance.getStringMap("cipherKeys").get(room.id));
    }

    @Test
    public void anImageTravelsSealedAndIsShownInTheOtherDevicesRoom() throws Exception {
        ChatRoom room = roomOfTwo();
        byte[] photo = FileUtils.readFileToByteArray(new File("stubs/data/media/city/city-solothurn/bakery.png"));
        File file = new File(AppUtils.mediaDirectory, "sauna.png");
        FileUtils.writeByteArrayToFile(file, photo);
        // For an image the content is the file's name; the file itself sits in the media
        // directory.
        ChatEntry entry = write(room, "IMAGE", "sauna.png");
        assertEquals("true", ChatDB.getInstance().getChatEntryById(entry.id).mediaSent);

        // Ben's phone has the message, not yet its file; his room screen fetches it
        assertTrue(file.delete());
        bensPhone.use();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        try (ActivityController<CustomHolderMessagesActivity> screen = Robolectric.buildActivity(
                CustomHolderMessagesActivity.class, new Intent().putExtra("roomId", room.id)).setup()) {
            CustomHolderMessagesActivity chat = screen.get();
            // Measuring and laying out the list makes the RecyclerView create its view holders.
            // Without this, findViewHolderForAdapterPosition returns null.
            chat.messagesList.measure(0, 0);
            chat.messagesList.layout(0, 0, 1080, 2000);
            ImageView image = chat.messagesList.findViewHolderForAdapterPosition(0).itemView.findViewById(com.stfalcon.chatkit.R.id.image);
            AppTest.waitUntil(() -> image.getDrawable() != null);
        }
        // The downloaded file matches the original byte for byte, and no ciphered_ working file is
        // left behind.
        assertArrayEquals(photo, FileUtils.readFileToByteArray(file));
        assertFalse(new File(AppUtils.mediaDirectory, "ciphered_sauna.png").exists());
    }

    @Test
    public void aVoiceMessageIsFetchedSealedFromTheHistory() throws Exception {
        ChatRoom room = roomOfTwo();
        byte[] voice = new byte[3000];
        // A fixed seed of 7 makes the 3000 bytes the same on every run.
        new java.util.Random(7).nextBytes(voice);
        File file = new File(AppUtils.mediaDirectory, "hello.m4a");
        FileUtils.writeByteArrayToFile(file, voice);
        write(room, "AUDIO", "hello.m4a");

        // Ben's history of Anna's messages: a tap on the voice message offers its download
        assertTrue(file.delete());
        bensPhone.use();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        MessagesHistoryActivity history = Robolectric.buildActivity(MessagesHistoryActivity.class,
                new Intent().putExtra("userId", anna.id)).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell).performClick();
        // The positive button of the dialog accepts the offered download.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The wait is on the file reaching its full length of 3000 bytes, so the byte comparison
        // below sees a complete download.
        AppTest.waitUntil(() -> file.length() == voice.length);
        assertArrayEquals(voice, FileUtils.readFileToByteArray(file));
    }

    @Test
    public void messagesWrittenWhenTheRoomKeyIsRenewedAreSealedWithTheNewKey() throws Exception {
        ChatRoom room = roomOfTwo();
        // Anna's phone holds a secret key that is not the room's: sending renews the room's keys
        Map<String, String> cipherKeys = PreferencesManager.instance.getStringMap("cipherKeys");
        // The stored secret for the room is replaced with the second part of a fresh key pair, so
        // it no longer matches the room's public key.
        cipherKeys.put(room.id, AppUtils.getChatKeyPair()[1]);
        PreferencesManager.instance.putStringMap(cipherKeys, "cipherKeys");
        ChatEntry entry = write(room, "TEXT", "Two towels, please.");
        // Sending with the mismatched key gave the room a new public key in the local database.
        assertNotEquals(room.publicKey, ChatDB.getInstance().getChatRoomById(room.id).publicKey);
        // The swap leaves the sender's snapshot in annasPhone, which is used below to switch back.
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
    public void aChatDatabaseStartedAnewTakesTheRoomsMembersBeforeItsOwnUser() throws Exception {
        ChatRoom room = roomOfTwo();
        Device annasPhone = bensPhone.use();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        bensPhone = annasPhone.use();
        // The message is written after the receiving phone's first fetch, so the fetch on the
        // fresh database below has something new to take in.
        write(room, "TEXT", "Is the sauna open tonight?");
        // Ben's phone keeps its settings, its chat database is new: his own user is not in the answer
        bensPhone.use();
        // This is the same reset as in the Device constructor, but the preferences are kept.
        ChatDB.instance.close();
        context.deleteDatabase("chat.db");
        ChatDB.instance = new ChatDB(context);
        assertEquals("3", new ChatSetup.ChatFetcher().call());
    }

    // Another guest of the hotel, with a chat client of its own: the server's new user
    private static String anotherGuest() {
        // Asks getMessages from 0 with "me" unset under the hotel's token, then returns the id of
        // the user the server marks as "me". If no such user comes back, it throws AssertionError.
        HashMap<String, Object> hello = new HashMap<>();
        hello.put("from", 0);
        hello.put("me", null);
        HttpRequestHelper.setToken("krone-2024");
        for (Map<String, Object> user : (List<Map<String, Object>>) HttpRequestHelper.sendPostRequest(
                "https://api.example/rest/chat/getMessages", hello).getBody().get("users")) {
            if (Boolean.TRUE.equals(user.get("me"))) {
                return (String) user.get("id");
            }
        }
        throw new AssertionError("no user");
    }

    // What the other guest's client, of a user named Anna, sends for a text in the room, sealed to the room's key
    private static String writeAs(String senderId, ChatRoom room, String text) {
        // Builds the sendMessages body a separate client would send. The text is sealed to the
        // room's public key and Base64-encoded without line breaks, with empty room lists and a
        // users entry giving the sender's nickname. It returns the message id for lookup.
        HashMap<String, Object> message = new HashMap<>();
        message.put("id", UUID.randomUUID().toString());
        message.put("roomId", room.id);
        message.put("senderId", senderId);
        message.put("dateCreated", System.currentTimeMillis());
        message.put("type", "TEXT");
        message.put("content", Base64.encodeToString(AppUtils.seal(text.getBytes(StandardCharsets.UTF_8), room.publicKey), Base64.NO_WRAP));
        HashMap<String, Object> changes = new HashMap<>();
        changes.put("messages", List.of(message));
        changes.put("rooms", List.of());
        changes.put("roomUsers", List.of());
        changes.put("users", List.of(Map.of("id", senderId, "nickName", "Anna")));
        HttpRequestHelper.setToken("krone-2024");
        HttpRequestHelper.sendPostRequest("https://api.example/rest/chat/sendMessages", changes);
        return (String) message.get("id");
    }

    // The device hands the pushes that reached it to the app's messaging service
    private static void deliverPushes() {
        // Pushes are taken for this device's stored token. Each room id starts the messaging
        // service with a MESSAGING_EVENT intent, run through create() and then startCommand with
        // flags 0 and start id 1.
        for (String roomId : ChatEndpoints.takePushes(PreferencesManager.instance.getPreferenceString("current_firebase_token"))) {
            Robolectric.buildService(FirebaseService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("roomId", roomId)).create().startCommand(0, 1);
        }
    }

    @Test
    public void anotherGuestsMessagesComeWithPushesIntoTheChatAndTheOpenRoom() {
        // The other guest's user is made on the server before this phone opens its chat.
        String anna = anotherGuest();
        ChatStartActivity start = CustomHolderMessagesActivityTest.openChat();
        String ben = start.currentUser.id;
        // the chat's first sync subscribed the user to its pushes
        AppTest.waitUntil(() -> ChatEndpoints.isSubscribed("user_" + ben, NetworkUtils.getDeviceCode())
                && PreferencesManager.instance.getRegisteredUsersIds().contains(ben));
        ChatRoom room = CustomHolderMessagesActivityTest.room(start.currentUser, 1, anna);
        // The new room is sent to the server before the other guest writes into it.
        assertTrue(new ChatSetup.ChatSender(null).call());

        // a push while the chat's start is shown: the chat is fetched, the rooms listed anew
        String first = writeAs(anna, room, "Anyone up for a walk?");
        deliverPushes();
        ListView rooms = start.findViewById(R.id.chatRoomsList);
        // After the push, the start screen lists the one room.
        AppTest.waitUntil(() -> rooms.getAdapter().getCount() == 1);
        assertEquals("Anyone up for a walk?", ChatDB.getInstance().getChatEntryById(first).content);

        // a push while the room is open: its next poll brings the message
        shadowOf(rooms).performItemClick(0);
        try (ActivityController<CustomHolderMessagesActivity> screen = Robolectric.buildActivity(
                CustomHolderMessagesActivity.class, shadowOf(start).getNextStartedActivity()).setup()) {
            CustomHolderMessagesActivity chat = screen.get();
            // Only the pushed message is in the room when it opens.
            assertEquals(1, chat.messagesAdapter.getItemCount());
            // her name shows on her message from the room's opening on
            chat.messagesList.measure(0, 0);
            chat.messagesList.layout(0, 0, 1080, 2000);
            assertEquals("Anna", ((TextView) chat.messagesList.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(com.stfalcon.chatkit.R.id.messageUserName)).getText().toString());
            // after two texts of the user's own, hers still comes in
            for (String text : new String[] {"Count me in.", "Where do we meet?"}) {
                ((EditText) chat.findViewById(com.stfalcon.chatkit.R.id.messageInput)).setText(text);
                // Each click sends the text typed just before it. The wait below holds until both
                // have left the unsent list, so the room then shows three items.
                chat.findViewById(com.stfalcon.chatkit.R.id.messageSendButton).performClick();
            }
            AppTest.waitUntil(() -> ChatDB.getInstance().getChatEntriesNotSent(false).isEmpty());
            assertEquals(3, chat.messagesAdapter.getItemCount());
            String last = writeAs(anna, room, "At ten, at the bridge.");
            deliverPushes();
            // the room polls every four seconds of the device's clock
            AppTest.waitUntil(() -> {
                // Each poll of the wait moves the main looper on four seconds so the room's timer
                // fires, until the fourth message shows.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                return chat.messagesAdapter.getItemCount() == 4;
            });
            assertEquals("At ten, at the bridge.", ChatDB.getInstance().getChatEntryById(last).content);
        }
    }
}
