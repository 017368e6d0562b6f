/*
 * Reads the user, the room and the local user from ChatDB, finishing at once if any is missing.
 * The candidate rooms and their shown names are kept as two parallel lists, so a list position
 * picks the room. A tap records the invitation locally through ChatSetup.addRoomUser, syncs only
 * when a network is available, shows a toast and closes.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import network.NetworkUtils;

/**
 * Adds a user (extra "userId") to one of the own private rooms of the hotel of the room the user
 * was met in (extra "roomId"): those that are active and that the user is not in yet are listed; a
 * tap invites the user with a new room key, synced when online.
 */
public class ChatRoomsListActivity extends ChatCommonParentActivity {
    public final List<ChatRoom> rooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatDB chatDb = ChatDB.getInstance();
        ChatUser user = chatDb.getChatUserById(getIntent().getStringExtra("userId"));
        ChatRoom room = chatDb.getChatRoomById(getIntent().getStringExtra("roomId"));
        // The lookup with a null id is taken as the local user, whose id filters the rooms by
        // owner.
        ChatUser me = chatDb.getChatUserById(null);
        if (user == null || room == null || me == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_chat_list);
        setActionBarTitle(getString(R.string.chat_add_to_room));
        ((TextView) findViewById(R.id.chatListHeader)).setText(ChatDB.userName(user));
        // This is a single String, so each room is tested with String.contains on its id.
        String userRooms = chatDb.getRoomIdsUserActiveOrInvited(user.id);
        List<String> names = new ArrayList<>();
        for (ChatRoom own : chatDb.getPrivateChatRoomsByHotelIdAndOwnerId(room.hotelId, me.id)) {
            if (own.status == 0 && !userRooms.contains(own.id)) {
                rooms.add(own);
                names.add(chatDb.calculateChatName(own.id));
            }
        }
        ListView list = findViewById(R.id.chatList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ChatSetup.addRoomUser(rooms.get(position), user, System.currentTimeMillis(), 2, true);
            if (NetworkUtils.isNetworkAvailable()) {
                // Offline, the invitation stays local until a later syncChats sends the unsent
                // changes.
                syncChats();
            }
            AGActionBarActivity.showToast(getString(R.string.chat_new_invitation));
            finish();
        });
    }
}
