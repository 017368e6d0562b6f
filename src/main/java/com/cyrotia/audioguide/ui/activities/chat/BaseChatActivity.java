/*
 * Abstract base for a chat room screen built on ChatKit's MessagesListAdapter. roomId and
 * messagesAdapter are not assigned in this class and must be set before loadMessages or image
 * loading run. loadMessages swaps whole pages into the adapter and keeps the oldest and newest
 * shown times to page backwards or forwards. Images load straight through Glide when local;
 * otherwise each gets its own HandlerThread running EncryptedImageDownloader with the room's keys.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.solothurn.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.callbacks.PermissionRequestTask;
import app.prefs.PreferencesManager;
import dialogs.DialogFactory;

/**
 * The base of the chat room screen: the room's messages a page of 100 at a time, the chat
 * database, permissions asked with a listener, and calls to other users.
 */
public abstract class BaseChatActivity extends ChatCommonParentActivity implements MessagesListAdapter.OnLoadMoreListener {
    /**
     * One more row than a page is always asked for; the extra row only signals that more messages
     * exist.
     */
    private static final int PAGE = 100;
    private static final int PERMISSIONS_REQUEST = 20;
    // Where the chat's media files are
    public static String mediaDir;
    public String roomId;
    public boolean isDataReady;
    public boolean isSynced;
    public ChatDB chatDb;
    // A size class of the screen: its smallest width in hundreds of dp
    public int screenWidth;
    public MessageHolders messageHolders;
    public MessagesListAdapter<Message> messagesAdapter;
    // A message's image; one not on this device yet comes sealed from the chat server, opened with the room's keys
    public final ImageLoader imageLoader = (view, url, payload) -> {
        // A path that exists on disk, or a payload that is not a Message (so there is no id to
        // fetch by), goes to Glide directly.
        if (new File(url).exists() || !(payload instanceof Message)) {
            Glide.with(this).load(url).into(view);
            return;
        }
        // Each encrypted image gets a new thread named by nanoTime. The downloader is handed that
        // thread, the message id, the room's public key and the cipherKeys entry for roomId, which
        // may be null.
        HandlerThread thread = new HandlerThread("image-" + System.nanoTime());
        thread.start();
        new Handler(thread.getLooper()).post(new EncryptedImageDownloader(thread, url, this, view, ((Message) payload).getId(),
                chatDb.getChatRoomById(roomId).publicKey, PreferencesManager.instance.getStringMap("cipherKeys").get(roomId)));
    };
    // Media being prepared for sending (the same counter as AppUtils.backgroundCount)
    public final AtomicInteger pendingTasks = AppUtils.backgroundCount;
    // the page shown: its oldest and newest message times, 0 before the first page
    private long oldest, newest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatDb = ChatDB.getInstance();
        // Copied once per creation, so a later change to AppUtils.mediaDirectory reaches only
        // screens created after it.
        mediaDir = AppUtils.mediaDirectory;
        // For example, a smallest width of 720 dp gives 7 and 360 dp gives 3; integer division
        // drops the rest.
        screenWidth = getResources().getConfiguration().smallestScreenWidthDp / 100;
    }

    /**
     * Shows a page of the room's messages: step 0 the newest, 1 the one before the shown page,
     * 2 the one after it. The arrows on the page's ends show when there is more.
     */
    public void loadMessages(int step) {
        ArrayList<Message> page;
        // Steps 1 and 2 need a shown page to anchor on. Before the first page, while both times
        // are still 0, they return without change, as does any other step value.
        if (step == 1 && oldest > 0) {
            page = chatDb.getMessagesByRoomId(roomId, PAGE + 1, oldest, 0);
        } else if (step == 2 && newest > 0) {
            page = chatDb.getMessagesByRoomId(roomId, PAGE + 1, 0, newest);
        } else if (step == 0) {
            // the authors' names, for the messages' holders
            chatDb.fillOutUsersCustomNames(MessageHolders.getUserNamesMap());
            page = chatDb.getMessagesByRoomId(roomId, PAGE + 1, 0, 0);
        } else {
            return;
        }
        // An empty result leaves the shown page and its bounds untouched.
        if (page.isEmpty()) {
            return;
        }
        boolean more = page.size() > PAGE;
        if (more) {
            // The extra row is dropped from the far end: index 100 for steps 0 and 1, and index 0
            // for step 2, since the code treats index 0 as the newest. For example, step 1
            // fetching 101 rows keeps rows 0..99.
            page.remove(step == 2 ? 0 : PAGE);
        }
        // Step 2 always leaves older messages behind, and newer ones remain only when the extra
        // row came back. For example, 40 rows on step 2 give hasOlder true and hasNewer false;
        // step 0 never has newer.
        messagesAdapter.hasOlder = step == 2 || more;
        messagesAdapter.hasNewer = step == 1 || step == 2 && more;
        // The bounds are taken after trimming, so the next step 1 or 2 continues right past the
        // shown rows.
        newest = page.get(0).getCreatedAt().getTime();
        oldest = page.get(page.size() - 1).getCreatedAt().getTime();
        messagesAdapter.clear();
        messagesAdapter.addToEnd(page);
    }

    // Paging is by the arrows on the page's ends (loadMessages 1 and 2)
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
    }

    public void setTitleText(String title) {
        setActionBarTitle(title);
    }

    // Whether the permissions are granted; asks for those that are not, and nobody hears the answer
    public boolean requestPermissionsIfNeeded(String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty or all-granted list returns true without asking. Otherwise the request goes out
        // under code 20 and false is returned at once, before the user answers.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
        return missing.isEmpty();
    }

    // Asks for the permissions; the listener hears whether they were granted
    public void requestPermissionsWithListener(String[] permissions, PermissionRequestListener listener) {
        requestPermissionsCompat(permissions, listener);
    }

    public void showMessageDialog(String message) {
        DialogFactory.DialogBuilder.INSTANCE.createMessageDialog(this, null, message,
                getString(android.R.string.ok), null, R.layout.alert_dialog).show();
    }

    // Opens the call with the other user once the camera and microphone may be used
    public void startCall(String myUserId, String otherUserId, String callRoomId, Boolean isOnlyAudio) {
        // run() is called directly, so the task starts on the calling thread rather than a new
        // one.
        new PermissionRequestTask(this, myUserId, otherUserId, callRoomId, isOnlyAudio).run();
    }
}
