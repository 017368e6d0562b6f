/*
 * Shared dismiss listener with an empty callback, for callers that must pass a listener but want
 * no action on dismiss.
 */
package app.callbacks;

import android.content.DialogInterface;

/** Dismiss listener that takes no action. */
public final class NoOpDismissListener implements DialogInterface.OnDismissListener {

    /**
     * Single shared instance, since the class holds no state.
     */
    public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
