/*
 * Drives the hotel chat's message screen under Robolectric, against the server AppTest starts once
 * per class. openChat walks from the hotel's service cards to the chat start screen. room() then
 * puts a room with a fresh key pair straight into ChatDB and the cipherKeys preference map, so
 * each test has a room the local user owns. The tests send a typed text and a camera photo,
 * waiting until ChatDB lists no unsent entries, and play voice messages across leaving and
 * reentering the screen.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivityTest;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.prefs.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class CustomHolderMessagesActivityTest {
    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, and every test below reaches the chat server
        // through it.
        AppTest.startServer();
    }

    // A room of the hotel in the local database, kept by the local user, with its key: a general
    // one (type 1) or a private one (type 2)
    public static ChatRoom room(ChatUser me, int type, String... members) {
        // keys[0] goes on the room as its public key, and keys[1] is handed to ChatDB and kept in
        // preferences, so both halves must come from this one call.
        String[] keys = AppUtils.getChatKeyPair();
        ChatRoom room = new ChatRoom();
        room.id = UUID.randomUUID().toString();
        // Type 1 gets the name Lobby, which the first test reads back as the screen title; any
        // other type gets an empty name and a publicFlag of "false".
        room.name = type == 1 ? "Lobby" : "";
        room.publicFlag = String.valueOf(type == 1);
        room.roomType = type;
        room.createdAt = System.currentTimeMillis();
        room.ownerId = me.id;
        room.hotelId = "hotel-krone";
        room.status = 0;
        room.publicKey = keys[0];
        // Members go through a set and the local user is always added, so passing me.id among
        // members does not list it twice.
        HashSet<String> ids = new HashSet<>(Arrays.asList(members));
        ids.add(me.id);
        // The insert must report exactly one row, or the test stops here before any preference is
        // touched.
        assertEquals(1, ChatDB.getInstance().insertChatRoomByMyOwn(room, ids, keys[1]));
        // The map is read, changed and written back whole under the room id, so keys stored for
        // earlier rooms stay in it.
        Map<String, String> cipherKeys = PreferencesManager.instance.getStringMap("cipherKeys");
        cipherKeys.put(room.id, keys[1]);
        PreferencesManager.instance.putStringMap(cipherKeys, "cipherKeys");
        return room;
    }

    // The hotel's chat, from its services, once it is set up
    static ChatStartActivity openChat() {
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        // Finds the first service card whose link names .chat.ChatStartActivity, skipping cards
        // with no link; the loop has no upper bound, so the Krone services must hold such a card.
        int chatCard = 0;
        while (services.services.get(chatCard).node.getLink() == null
                || !".chat.ChatStartActivity".equals(services.services.get(chatCard).node.getLink().getActivity())) {
            chatCard++;
        }
        RecyclerView cards = services.findViewById(R.id.servicesList);
        // Tapping the card makes the services screen record a started intent, which is then used
        // to build the chat start screen by hand.
        cards.findViewHolderForAdapterPosition(chatCard).itemView.findViewById(R.id.card_view_outer).performClick();
        ChatStartActivity start = Robolectric.buildActivity(ChatStartActivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        // The start screen is returned only after its spinner is gone.
        AppTest.waitUntil(() -> start.findViewById(R.id.spinnerRL).getVisibility() == View.GONE);
        return start;
    }

    @Test
    public void aTextWrittenInARoomReachesTheChatServer() {
        ChatStartActivity start = openChat();
        ChatRoom room = room(start.currentUser, 1);
        // The room was written behind the screen's back, so refresh makes it appear in the rooms
        // list before row 0 is clicked.
        start.refresh();
        ListView rooms = start.findViewById(R.id.chatRoomsList);
        shadowOf(rooms).performItemClick(0);
        Intent open = shadowOf(start).getNextStartedActivity();
        try (ActivityController<CustomHolderMessagesActivity> controller =
                     Robolectric.buildActivity(CustomHolderMessagesActivity.class, open).setup()) {
            CustomHolderMessagesActivity chat = controller.get();
            // The title Lobby confirms the click opened the type-1 room made above.
            assertEquals("Lobby", chat.getTitle().toString());
            ((EditText) chat.findViewById(com.stfalcon.chatkit.R.id.messageInput)).setText("Is breakfast served at seven?");
            chat.findViewById(com.stfalcon.chatkit.R.id.messageSendButton).performClick();
            // The message is in the adapter at once, before the send finishes; the wait then lasts
            // until ChatDB lists no unsent entries.
            assertEquals(1, chat.messagesAdapter.getItemCount());
            AppTest.waitUntil(() -> ChatDB.getInstance().getChatEntriesNotSent(false).isEmpty());
        }

        // what the server gives the room's members
        HashMap<String, Object> request = new HashMap<>();
        // Asks the server, as the local user and from position 0, for the messages it holds, with
        // the token set just before.
        request.put("from", 0);
        request.put("me", start.currentUser.id);
        HttpRequestHelper.setToken("krone-2024");
        ResponseData answer = HttpRequestHelper.sendPostRequest("https://api.example/rest/chat/getMessages", request);
        List<Map<String, Object>> messages = (List<Map<String, Object>>) answer.getBody().get("messages");
        assertEquals(1, messages.size());
        assertEquals(room.id, messages.get(0).get("roomId"));
        assertEquals(start.currentUser.id, messages.get(0).get("senderId"));
        // The typed text has 29 characters, so content longer than 40 shows the server does not
        // hold the plain text.
        assertTrue(((String) messages.get(0).get("content")).length() > 40);
    }

    @Test
    public void aCameraPhotoIsSentAndTheRoomLeftAfterIt() throws Exception {
        ChatStartActivity start = openChat();
        ChatRoom room = room(start.currentUser, 1);
        // Opens the room directly by its id, without going through the rooms list.
        ActivityController<CustomHolderMessagesActivity> controller = Robolectric.buildActivity(CustomHolderMessagesActivity.class,
                new Intent().putExtra("roomId", room.id)).setup();
        CustomHolderMessagesActivity chat = controller.get();
        // launchCamera must run first: it starts the capture intent and sets pendingCaptureName,
        // which names the file written next.
        CustomHolderMessagesActivity.launchCamera(chat);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo where it was asked to
        File photo = new File(BaseChatActivity.mediaDir, CustomHolderMessagesActivity.pendingCaptureName + "-original.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 1600x1200 bitmap is saved as JPEG at quality 90 under that name, as the
            // camera would write it.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        // After the OK result the screen must both show one message and delete the -original.jpg
        // file, and the wait needs the two together.
        AppTest.waitUntil(() -> chat.messagesAdapter.getItemCount() == 1 && !photo.exists());
        AppTest.waitUntil(() -> ChatDB.getInstance().getChatEntriesNotSent(false).isEmpty());
        // This controller is not closed by a try, so the screen is ended by hand through pause,
        // stop and destroy.
        controller.pause().stop().destroy();
    }

    @Test
    public void anotherVoiceMessagePlaysAfterTheRoomWasLeftDuringOne() throws Exception {
        ChatStartActivity start = openChat();
        ChatRoom room = room(start.currentUser, 1);
        String[] voices = new String[2];
        // Makes two AUDIO entries from another user, voice-0 at time 1000 and voice-1 at 1001,
        // marked deciphered and not removed.
        for (int i = 0; i < 2; i++) {
            ChatEntry entry = new ChatEntry();
            entry.id = "voice-" + i;
            entry.roomId = room.id;
            entry.senderId = "user-maria";
            entry.hotelId = room.hotelId;
            entry.type = "AUDIO";
            entry.content = entry.id + ".m4a";
            entry.duration = 3;
            entry.deciphered = "yes";
            entry.removedFlag = "false";
            entry.createdAt = entry.updatedAt = 1000L + i;
            ChatDB.getInstance().insertMessage(entry, false);
            File voice = new File(AppUtils.mediaDirectory, entry.content);
            voice.getParentFile().mkdirs();
            // An empty file is enough because ShadowMediaPlayer is told each path lasts 3000 ms
            // with no preparation delay.
            new FileOutputStream(voice).close();
            voices[i] = voice.getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voices[i]), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        ActivityController<CustomHolderMessagesActivity> controller = Robolectric.buildActivity(CustomHolderMessagesActivity.class,
                new Intent().putExtra("roomId", room.id)).setup();
        CustomHolderMessagesActivity chat = controller.get();
        // Row 0 holds the later entry, so tapping its bubble must make voices[1] the one playing.
        chat.messagesList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bubble).performClick();
        assertEquals(voices[1], chat.playingState.get().audioUrl);
        // the user leaves the room while it plays and comes back to tap the other one
        controller.pause().stop().restart().resume();
        // Two seconds is less than the 3000 ms length, so the first voice is still within its
        // playing time.
        Thread.sleep(2000);
        // Row 1 is awaited because the list may not have it bound straight after resuming.
        AppTest.waitUntil(() -> chat.messagesList.findViewHolderForAdapterPosition(1) != null);
        chat.messagesList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bubble).performClick();
        // The other voice must take over playingState even though the screen was left while
        // voices[1] played.
        assertEquals(voices[0], chat.playingState.get().audioUrl);
        controller.pause().stop().destroy();
    }
}
