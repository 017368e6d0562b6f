/*
 * Builds a read-only profile screen from three intent extras. The user id is required; without it
 * the screen closes at once. The hotel and room ids are optional and each adds at most one row to
 * a simple text list. All lookups go through the ChatDB singleton.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.solothurn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat user's profile (extra "chatUserId"): the name, the hotel (extra "hotelIdExtras") and the
 * user's state in the room (extra "chatRoomId").
 */
public class ChatUserProfileActivity extends ChatCommonParentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatDB chatDb = ChatDB.getInstance();
        String userId = getIntent().getStringExtra("chatUserId");
        // A missing extra skips the lookup, and an unknown id ends the same way as a missing one.
        ChatUser user = userId == null ? null : chatDb.getChatUserById(userId);
        if (user == null) {
            // Returns before setContentView, so nothing is drawn for a user who can't be found.
            finish();
            return;
        }
        setContentView(R.layout.activity_chat_list);
        String name = ChatDB.userName(user);
        // ChatDB.userName may give null, and then a fixed placeholder title is shown.
        setActionBarTitle(name == null ? getString(R.string.chat_user_name_not_defined) : name);
        ((TextView) findViewById(R.id.chatListHeader)).setText(R.string.chat_user_profile);
        List<String> rows = new ArrayList<>();
        String hotelId = getIntent().getStringExtra("hotelIdExtras");
        ChatHotel hotel = hotelId == null ? null : chatDb.getChatHotelById(hotelId);
        if (hotel != null) {
            rows.add(hotel.name);
        }
        String roomId = getIntent().getStringExtra("chatRoomId");
        // -1 stands for "no room given", so any negative status adds no row.
        int status = roomId == null ? -1 : chatDb.getRoomUserStatus(roomId, userId);
        if (status >= 0) {
            String[] states = getResources().getStringArray(R.array.chat_member_states);
            // Clamps the index to the last state: with 3 states, status 5 shows states[2] instead
            // of throwing.
            rows.add(chatDb.calculateChatName(roomId) + ": " + states[Math.min(status, states.length - 1)]);
        }
        ((ListView) findViewById(R.id.chatList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
