/*
 * Exercises ChatDB through rooms and messages built in the test. Rooms are created either as if
 * from the server or by the user. Membership checks, re-inviting a member who left and the rule
 * that an unsent room keeps its local key and status against a server copy are covered. The last
 * test stores five messages by one sender and reads them back in pages, checking order, page
 * bounds and the unsent and removed queries that feed the sync.
 */
package com.cyrotia.audioguide.data.sqllite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.ui.activities.chat.ChatEntry;
import com.cyrotia.audioguide.ui.activities.chat.ChatMessage;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import holders.BooleanHolder;

/**
 * The rules the chat's database keeps for the sync and the chat screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDBTest {
    /**
     * One shared instance used by every test.
     */
    private final ChatDB db = ChatDB.getInstance();

    private ChatRoom room(String id, int type, String owner, String key) {
        ChatRoom room = new ChatRoom();
        room.id = id;
        room.name = id;
        // Types 1 and 3 are stored as public ("true"); these tests use 1 for a general room and 2
        // for a private one.
        room.publicFlag = type == 1 || type == 3 ? "true" : "false";
        room.roomType = type;
        room.ownerId = owner;
        room.hotelId = "hotel-krone";
        room.status = 0;
        room.publicKey = key;
        return room;
    }

    @Test
    public void membershipOfGeneralAndPrivateRooms() {
        // Created as if it came from the server.
        db.insertChatRoomIfNotExistOrChangeNamePublicKeyStatus(room("lobby", 1, "admin", "k"));
        // Created locally with anna and ben as members; they start invited, so ben is not yet
        // active.
        db.insertChatRoomByMyOwn(room("private", 2, "anna", "k"), new HashSet<>(Arrays.asList("anna", "ben")), null);
        // everybody takes part in a general room, in a private one only its members
        assertTrue(db.isUserActiveOrInvitedInRoom("lobby", "carl"));
        assertFalse(db.isUserActiveOrInvitedInRoom("private", "carl"));
        assertTrue(db.isUserActiveOrInvitedInRoom("private", "ben"));
        assertFalse(db.isUserActiveInRoom("private", "ben"));
        // A user with no membership row in the room gets -1.
        assertEquals(-1, db.getRoomUserStatus("private", "carl"));
        assertEquals("PERSON_STATUS_INVITED", db.getStateOfTwoPeopleChatRoom(db.getChatRoomById("private"), "anna", "ben"));
        // While ben is only invited, the pair lookup returns the status string instead of a room
        // id.
        assertEquals("STATUS_INVITED", db.getChatRoomIdWithMeAndOneMember("anna", "ben", "hotel-krone", true, new BooleanHolder()));

        // one who left is invited again
        db.setRoomUserStatus("private", "ben", null, 1, null);
        BooleanHolder invited = new BooleanHolder();
        assertEquals("private", db.getChatRoomIdWithMeAndOneMember("anna", "ben", "hotel-krone", true, invited));
        assertTrue(invited.value);
        assertEquals(2, db.getRoomUserStatus("private", "ben"));
        // Both members' rows are waiting to be sent.
        assertEquals(2, db.getRoomUsersNotSent().size());
    }

    @Test
    public void theServersCopyKeepsARoomsUnsentKeyAndStatus() {
        db.insertChatRoomByMyOwn(room("r", 2, "anna", "new-key"), new HashSet<>(), null);
        // Gives the room status 4 with the flag "false". While the room is unsent, a server copy
        // changes its name but keeps its local key and status.
        db.changeChatRoomStatus("r", 4, "false");
        ChatRoom server = room("r", 2, "anna", "old-key");
        server.name = "Renamed";
        db.insertChatRoomIfNotExistOrChangeNamePublicKeyStatus(server);
        ChatRoom stored = db.getChatRoomById("r");
        assertEquals("Renamed", stored.name);
        assertEquals("new-key", stored.publicKey);
        assertEquals(Integer.valueOf(4), stored.status);

        // Once the room is marked sent, the server copy's key replaces the local one and the room
        // counts as active.
        db.setRoomIsSent("r", "true");
        db.insertChatRoomIfNotExistOrChangeNamePublicKeyStatus(server);
        assertEquals("old-key", db.getChatRoomById("r").publicKey);
        assertTrue(db.isRoomActive("r"));
    }

    @Test
    public void aSendersHistoryComesInPagesWithOneMoreRow() {
        db.insertChatRoomByMyOwn(room("r", 2, "anna", "k"), new HashSet<>(), null);
        // Five messages by anna, created at 1000 to 5000 ms; m5 is then marked removed.
        for (long t = 1; t <= 5; t++) {
            ChatEntry e = new ChatEntry();
            e.id = "m" + t;
            e.roomId = "r";
            e.senderId = "anna";
            e.type = "TEXT";
            e.content = "text " + t;
            e.createdAt = e.updatedAt = t * 1000;
            db.insertMessageOrThrow(e);
        }
        db.setMessageIsRemoved("m5", "true", "false");
        // With a page size of 2, a call returns one row more than the page size: from the start m1
        // to m3 ascending, after 2000 only m3 and m4, and before 4000 m3, m2, m1 descending.
        assertEquals(Arrays.asList("m1", "m2", "m3"), ids(db.getMessagesBySenderId("anna", 2, 0, 0, 4000)));
        assertEquals(Arrays.asList("m3", "m4"), ids(db.getMessagesBySenderId("anna", 2, 0, 2000, 4000)));
        assertEquals(Arrays.asList("m3", "m2", "m1"), ids(db.getMessagesBySenderId("anna", 2, 4000, 0, 4000)));
        assertEquals("text 1", db.getMessagesBySenderId("anna", 0, 0, 0, 1000).get(0).getText());
        // The removed message is listed among the room's removed ones, and all five messages
        // remain unsent.
        assertEquals(1, db.getRemovedMessagesByRoomId("r").size());
        assertEquals(5, db.getChatEntriesNotSent(false).size());
    }

    private static ArrayList<String> ids(ArrayList<ChatMessage> messages) {
        ArrayList<String> ids = new ArrayList<>();
        for (ChatMessage m : messages) {
            ids.add(m.getId());
        }
        return ids;
    }
}
