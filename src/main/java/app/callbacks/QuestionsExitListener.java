/*
 * Dismiss listener that sends a Back press to the questions screen each time the dialog closes.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.QuestionsActivity;

final public class QuestionsExitListener implements DialogInterface.OnDismissListener {
    final public QuestionsActivity activity;

    public QuestionsExitListener(QuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onDismiss(DialogInterface dialogInterface) {
        // Any way of closing the dialog, by button, by the Back key or from code, ends up here.
        activity.onBackPressed();
    }
}
