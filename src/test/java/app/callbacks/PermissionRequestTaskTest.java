/*
 * Robolectric tests of starting a video call from a chat room's user menu. videoCall unlocks and
 * syncs the chat, stores another user, opens a room screen with that user and picks the menu's
 * video call item. It then checks that the system's permission screen was started, answers both
 * permissions with the given result, and returns whatever the room screen started next. When
 * granted, that is the call screen with both user ids, video on and no room id; when denied,
 * nothing is started.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoom;
import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatSetup;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.prefs.PreferencesManager;
import menu.MenuItem;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTaskTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The room screen's menu of a user: its item "video call" (4), answered with the given result
    private static Intent videoCall(int result) {
        PreferencesManager.instance.preferences.edit().putString("hotel_password", "krone-2024").commit();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        ChatDB db = ChatDB.getInstance();
        ChatUser jonas = new ChatUser();
        jonas.setId("user-jonas");
        jonas.setNickName("Jonas");
        db.insertChatUserIfNotExistOrChangeName(jonas);
        // The room the screen opens is made by the helper in CustomHolderMessagesActivityTest.
        ChatRoom room = CustomHolderMessagesActivityTest.room(db.getChatUserById(null), 1, jonas.id);
        try (ActivityController<CustomHolderMessagesActivity> screen = Robolectric.buildActivity(
                CustomHolderMessagesActivity.class, new Intent().putExtra("roomId", room.id)).setup()) {
            CustomHolderMessagesActivity chat = screen.get();
            // Any view serves as the anchor here, since the test drives the menu through its items
            // and callback rather than by taps.
            chat.showUserMenu(new ImageView(chat), jonas.id);
            for (MenuItem item : chat.popupMenu.items) {
                // The item is picked by its id rather than by its position.
                if (item.id == 4) {
                    chat.popupMenu.itemClickCallback.onMenuItemClick(item, null);
                }
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
            // the system's question
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivity().getAction());
            // The same result for both requested permissions stands for the user's answer.
            chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
            return shadowOf(chat).getNextStartedActivity();
        }
    }

    @Test
    public void theRoomsVideoCallOpensTheCallWithTheUserOnceCameraAndMicrophoneAreGranted() {
        Intent open = videoCall(PackageManager.PERMISSION_GRANTED);
        assertEquals(ChatSessionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PreferencesManager.instance.getChatProfileId(), open.getStringExtra("userId"));
        assertEquals("user-jonas", open.getStringExtra("chatUserId"));
        // The default is true, so false proves the screen set the extra itself: a video call, not
        // an audio-only one.
        assertFalse(open.getBooleanExtra("isOnlyAudio", true));
        // No roomId is passed, unlike the invitation's join, so no existing session is named.
        assertFalse(open.hasExtra("roomId"));
    }

    @Test
    public void aDeniedCameraOrMicrophoneOpensNoCall() {
        // After a denial nothing follows the permission screen, so the next started activity is
        // null.
        assertNull(videoCall(PackageManager.PERMISSION_DENIED));
    }
}
