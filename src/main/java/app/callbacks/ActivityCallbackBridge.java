package app.callbacks;

import com.cyrotia.audioguide.ui.activities.ActivityController;

import widgets.ActionPanel;

/**
 * A panel listener that keeps the controller it was built with and declares no methods of its own.
 */
public final class ActivityCallbackBridge implements ActionPanel.Listener {
    public ActivityCallbackBridge(ActivityController kTest) {
        activity = kTest;
    }

    public final ActivityController activity;
}
