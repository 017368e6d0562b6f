/*
 * Builds its layout in code: an image above an action panel whose listener is a bridge back to
 * this activity. It then starts a plain thread that runs the delayed task. The task reports a
 * resource through its callback from that thread, so the callback only posts the image change to
 * the UI thread.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callbacks.ActivityCallbackBridge;
import app.callbacks.DelayedIconTask;
import app.callbacks.ImageResourceSetter;
import kotlin.Unit;
import widgets.ActionPanel;

/**
 * The check screen of the app's Kotlin-built parts: an icon that a background task sets after
 * five seconds.
 */
public class KtTest extends AGActionBarActivity {
    // Held by the background task while it waits
    public final String lock = "KtTest";
    public ImageView imageView;
    public ActionPanel actionPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        imageView = new ImageView(this);
        actionPanel = new ActionPanel(this);
        actionPanel.listener = new ActivityCallbackBridge(this);
        root.addView(imageView);
        root.addView(actionPanel);
        setContentView(root);
        // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
        DelayedIconTask task = new DelayedIconTask(this, res -> {
            runOnUiThread(new ImageResourceSetter(this, res));
            return Unit.INSTANCE;
        });
        new Thread(task::invoke).start();
    }
}
