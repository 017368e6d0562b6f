/*
 * Maps each view to its click handler, so one shared listener can find the handler of the clicked
 * view.
 */
package app.callbacks;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The handlers of many views, one a view, that ViewClickListener runs on a view's click.
 */
public final class ClickDispatcher {
    public final Map<View, View.OnClickListener> handlers = new HashMap<>();
}
