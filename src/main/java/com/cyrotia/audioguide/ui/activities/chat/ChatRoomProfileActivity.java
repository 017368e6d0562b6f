/*
 * Loads the room from ChatDB and finishes at once when the extra is missing or the room is
 * unknown. Otherwise it builds one text row per member, a name plus a state label, into a simple
 * list whose positions line up with members. A tap can therefore pass that member's id, the room
 * id and the room's hotel id to the profile screen.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.solothurn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a chat room (extra "roomId"): its name, whether it is active, and its members
 * with their state in it; a tap on a member opens the member's profile.
 */
public class ChatRoomProfileActivity extends ChatCommonParentActivity {
    public ChatDB chatDb;
    public ChatRoom chatRoom;
    public List<ChatRoomMember> members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatDb = ChatDB.getInstance();
        String roomId = getIntent().getStringExtra("roomId");
        chatRoom = roomId == null ? null : chatDb.getChatRoomById(roomId);
        if (chatRoom == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_chat_list);
        setActionBarTitle(chatDb.calculateChatName(roomId));
        ((TextView) findViewById(R.id.chatListHeader)).setText(
                chatDb.isRoomActive(roomId) ? R.string.chat_room_active : R.string.chat_is_deactivated_2);
        String[] states = getResources().getStringArray(R.array.chat_member_states);
        members = chatDb.getAllChatUsersInChatRoom(roomId);
        List<String> rows = new ArrayList<>();
        for (ChatRoomMember member : members) {
            ChatUser user = chatDb.getChatUserById(member.getUserId());
            // A user missing from the database, or one without a name, shows the not-defined
            // string.
            String name = user == null ? null : ChatDB.userName(user);
            rows.add((name == null ? getString(R.string.chat_user_name_not_defined) : name)
                    + " (" + states[Math.min(member.getStatus(), states.length - 1)] + ")");
        }
        ListView list = findViewById(R.id.chatList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // Rows were added in the order of members, so one position indexes both.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, ChatUserProfileActivity.class)
                .putExtra("chatUserId", members.get(position).getUserId())
                .putExtra("chatRoomId", roomId)
                .putExtra("hotelIdExtras", chatRoom.hotelId)));
    }
}
