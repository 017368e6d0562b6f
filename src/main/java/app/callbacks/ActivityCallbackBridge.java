package app.callbacks;

import com.cyrotia.audioguide.ui.activities.KtTest;

import widgets.ActionPanel;

/**
 * A panel listener that keeps the screen it was built with and declares no methods of its own.
 */
public final class ActivityCallbackBridge implements ActionPanel.Listener {
    public ActivityCallbackBridge(KtTest activity) {
        this.activity = activity;
    }

    public final KtTest activity;
}
