/*
 * Dismiss listener that passes the web screen to WebActivity2's static onDialogDismissed whenever
 * the dialog closes.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.WebActivity2;

final public class WebDismissListener implements DialogInterface.OnDismissListener {
    final public WebActivity2 activity;

    public WebDismissListener(WebActivity2 activity) {
        this.activity = activity;
    }

    @Override
    final public void onDismiss(DialogInterface dialogInterface) {
        // Fires for every dismissal, whether by button, by the Back key or from code.
        WebActivity2.onDialogDismissed(activity);
    }
}
