/*
 * Checks the per-user message history reached from a chat room's user menu, and how its list pages
 * rows. roomWith runs a chat fetch with a stored hotel password, then adds another user and a
 * general room of both through CustomHolderMessagesActivityTest.room; write inserts plain TEXT
 * entries straight into ChatDB. One test follows the menu into MessagesHistoryActivity and checks
 * only that user's messages appear, oldest first; the other fills more than a page and rebinds a
 * row to check it drops the arrow's look.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.sqllite.ChatDB;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PreferencesManager;
import menu.MenuItem;

@RunWith(RobolectricTestRunner.class)
public class MessagesHistoryActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    private static void write(ChatRoom room, String senderId, String text, long time) {
        ChatEntry entry = new ChatEntry();
        // The id joins sender and time, so one sender's messages at the same time would share an
        // id.
        entry.id = senderId + time;
        entry.roomId = room.id;
        entry.senderId = senderId;
        entry.hotelId = room.hotelId;
        entry.type = "TEXT";
        entry.content = text;
        entry.deciphered = "yes";
        entry.removedFlag = "false";
        entry.createdAt = entry.updatedAt = time;
        ChatDB.getInstance().insertMessage(entry, false);
    }

    // A general room of the hotel, of the local user the first sync makes and of another user
    private static ChatRoom roomWith(String userId, String name) {
        // commit writes the password at once, before the fetch below runs.
        PreferencesManager.instance.preferences.edit().putString("hotel_password", "krone-2024").commit();
        // The fetch must return "3"; after it, getChatUserById(null) is taken as the local user.
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        ChatDB db = ChatDB.getInstance();
        ChatUser user = new ChatUser();
        user.setId(userId);
        user.setNickName(name);
        // Adds the other user, or renames one already stored, so the history can show the given
        // name.
        db.insertChatUserIfNotExistOrChangeName(user);
        return CustomHolderMessagesActivityTest.room(db.getChatUserById(null), 1, userId);
    }

    @Test
    public void theUserMenuOfTheRoomOpensTheHistoryOfTheUsersMessages() {
        ChatDB db = ChatDB.getInstance();
        ChatRoom room = roomWith("user-maria", "Maria");
        ChatUser maria = db.getChatUserById("user-maria");
        write(room, maria.id, "Where is the spa?", 1000);
        // The middle message is the local user's, so the history must leave it out.
        write(room, db.getChatUserById(null).id, "On the first floor.", 2000);
        write(room, maria.id, "Thank you!", 3000);

        Intent open;
        try (ActivityController<CustomHolderMessagesActivity> screen = Robolectric.buildActivity(
                CustomHolderMessagesActivity.class, new Intent().putExtra("roomId", room.id)).setup()) {
            CustomHolderMessagesActivity chat = screen.get();
            chat.showUserMenu(new ImageView(chat), maria.id);
            for (MenuItem item : chat.popupMenu.items) {
                // The item with id 99 is clicked through the popup's own callback, and the
                // activity it starts becomes the history's intent.
                if (item.id == 99) {
                    chat.popupMenu.itemClickCallback.onMenuItemClick(item, null);
                }
            }
            open = shadowOf(chat).getNextStartedActivity();
        }
        MessagesHistoryActivity history = Robolectric.buildActivity(MessagesHistoryActivity.class, open).setup().get();
        assertEquals("Messages of Maria", history.getTitle().toString());
        List<String> texts = new ArrayList<>();
        for (ChatMessage message : history.adapter.messages) {
            texts.add(message.getText());
        }
        // Only Maria's two messages remain, in the order written: time 1000, then 3000.
        assertEquals(List.of("Where is the spa?", "Thank you!"), texts);
        RecyclerView list = history.findViewById(com.cyrotia.audioguide.solothurn.R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowThatShowedTheArrowToTheNextPageShowsItsMessageOnceReused() {
        ChatRoom room = roomWith("user-lena", "Lena");
        // 101 messages are one more than the page of 100, so position 100 becomes the arrow row.
        for (int i = 1; i <= 101; i++) {
            write(room, "user-lena", "Message " + i, i * 1000L);
        }
        MessagesHistoryActivity history = Robolectric.buildActivity(MessagesHistoryActivity.class,
                new Intent().putExtra("userId", "user-lena")).setup().get();
        RecyclerView list = history.findViewById(com.cyrotia.audioguide.solothurn.R.id.recyclerView);
        // the list recycles the row of the arrow below the page's 100 messages for a message
        MessagesHistoryActivity.MessagesAdapter.MessageViewHolder row =
                (MessagesHistoryActivity.MessagesAdapter.MessageViewHolder) history.adapter.onCreateViewHolder(list, 0);
        // Binding position 100 first gives the row the arrow's look; rebinding it to 99 must
        // restore the visible cell, a raised card and a fully opaque background (alpha 255).
        history.adapter.onBindViewHolder(row, 100);
        history.adapter.onBindViewHolder(row, 99);
        assertEquals(View.VISIBLE, row.cellLayout.getVisibility());
        assertTrue(row.cardView.getCardElevation() > 0);
        assertEquals(255, Color.alpha(row.cardView.getCardBackgroundColor().getDefaultColor()));
    }
}
