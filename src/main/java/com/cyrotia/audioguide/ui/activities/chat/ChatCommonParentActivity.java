/*
 * Shared base for the chat screens. On creation it keeps a context reference and derives
 * displayMode from the current screen width. Its one static sync posts every screen's request to
 * the same background executor.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Context;
import android.os.Bundle;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import log.Logger;

/**
 * The base of the chat's screens: the title, the spacing that suits the screen's width, and the
 * chat's sync with the server (own changes sent, then the server's fetched).
 */
public class ChatCommonParentActivity extends AGActionBarActivity {
    /**
     * Static and single-threaded, so syncs from all chat screens run one at a time, in the order
     * they were asked for.
     */
    private static final ExecutorService syncThread = Executors.newSingleThreadExecutor();
    public AGApplication application;
    public Context context;
    // Whether the screen offers the app's menu and drawer
    public boolean menuEnabled = true;
    public boolean drawerEnabled = true;
    // Spacing of lists: 0 on phones, 1 on small tablets, 2 on large ones
    public int displayMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        int width = getResources().getConfiguration().screenWidthDp;
        // Thresholds are 600 and 840 dp: for example, 700 dp gives 1 and 900 dp gives 2.
        displayMode = width < 600 ? 0 : width < 840 ? 1 : 2;
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    // Sends the unsent chat changes, then fetches the server's, off the main thread
    public static void syncChats() {
        syncThread.execute(() -> {
            try {
                // Sending comes first, so the fetch sees the server after the own changes. If
                // sending throws, the fetch is skipped and the error is only logged.
                new ChatSetup.ChatSender(null).call();
                new ChatSetup.ChatFetcher().call();
            } catch (Exception e) {
                Logger.error("ChatCommonParentActivity", "Exception!!!", e);
            }
        });
    }
}
