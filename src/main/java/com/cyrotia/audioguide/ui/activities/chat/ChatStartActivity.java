/*
 * Shows the chat's room list after a background setup. onCreate calls startChat, which shows a
 * spinner and posts ChatBackgroundTask kind 0 to a new HandlerThread. continueStart, the next
 * step, reads the local user, hides the spinner and fills the list. refresh fills rooms and the
 * adapter's names together, so a list position indexes rooms. While resumed, the screen is
 * AppFragmentTabs' chat listener.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.solothurn.R;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.SharedClickListener;
import app.prefs.PreferencesManager;
import dialogs.DialogFactory;
import tabs.AppFragmentTabs;

/**
 * The chat's start: the chat is set up and synced with the server (ChatBackgroundTask kind 0),
 * then the rooms are listed; a tap opens the room. The menu opens a new private room.
 */
public class ChatStartActivity extends ChatCommonParentActivity {
    public ChatDB chatDB;
    // The local user, known once the chat is set up
    public ChatUser currentUser;
    // The hotel whose chat this is
    public String originId;
    private final List<ChatRoom> rooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_start);
        chatDB = ChatDB.getInstance();
        originId = PreferencesManager.instance.getHotelId();
        setActionBarTitle(getString(R.string.chat));
        ((ListView) findViewById(R.id.chatRoomsList)).setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, CustomHolderMessagesActivity.class).putExtra("roomId", rooms.get(position).id)));
        startChat(this);
    }

    // While shown, it hears what the chat's syncs change and lists the rooms anew
    @Override
    protected void onResume() {
        super.onResume();
        // The change is not inspected: every notification rebuilds the whole list on the main
        // thread, so it may arrive from any thread.
        AppFragmentTabs.getInstance().setChatListener(change -> runOnUiThread(this::refresh));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so a hidden screen is not refreshed and the listener slot no longer
        // points at it.
        AppFragmentTabs.getInstance().setChatListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_new_room, Menu.NONE, R.string.chat_new_room);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until continueStart has set currentUser, the new-room item falls through to the default
        // handling.
        if (item.getItemId() != R.id.menu_new_room || currentUser == null) {
            return super.onOptionsItemSelected(item);
        }
        // Asks first. CreateChatRoomListener takes this activity, and the no answer uses the
        // shared chat cancel listener.
        DialogFactory.DialogBuilder.INSTANCE.createDialog(this, null, getString(R.string.chat_new_room_ask),
                getString(R.string.answer_yes), getString(R.string.answer_no), new CreateChatRoomListener(this),
                SharedClickListener.chatCancelListener, R.layout.alert_dialog).show();
        return true;
    }

    // Sets the chat up and syncs it on a thread of its own; continueStart follows
    public static void startChat(ChatStartActivity activity) {
        activity.findViewById(R.id.spinnerRL).setVisibility(View.VISIBLE);
        HandlerThread thread = new HandlerThread(activity.getClass().getSimpleName() + "_start");
        thread.start();
        new Handler(thread.getLooper()).post(new ChatBackgroundTask(activity, thread, 0));
    }

    public static void continueStart(ChatStartActivity activity) {
        // This touches views, so it must run on the main thread; the null-id lookup is what this
        // screen takes as the local user.
        activity.currentUser = activity.chatDB.getChatUserById(null);
        activity.findViewById(R.id.spinnerRL).setVisibility(View.GONE);
        activity.refresh();
    }

    // Lists the rooms the local database holds, by their shown names
    public void refresh() {
        // Rebuilds from the database each time rather than patching, so the list matches ChatDB
        // after every sync.
        rooms.clear();
        rooms.addAll(chatDB.getAllRooms());
        List<String> names = new ArrayList<>();
        for (ChatRoom room : rooms) {
            names.add(chatDB.calculateChatName(room.id));
        }
        ((ListView) findViewById(R.id.chatRoomsList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
