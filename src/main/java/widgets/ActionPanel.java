/*
 * A LinearLayout built from code, with a public listener field that the host screen sets; the
 * listener interface has no methods, so it only marks the host.
 */
package widgets;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A row of actions; its listener is the screen that hosts it.
 */
public final class ActionPanel extends LinearLayout {
    // Marks the host of the panel's actions
    public interface Listener {
    }

    public Listener listener;

    public ActionPanel(Context context) {
        super(context);
    }
}
