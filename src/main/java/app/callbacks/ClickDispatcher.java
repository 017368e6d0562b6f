package app.callbacks;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * One click listener for many views: each view's click runs the handler held for it.
 */
public final class ClickDispatcher {
    public final Map<View, View.OnClickListener> handlers = new HashMap<>();
}
