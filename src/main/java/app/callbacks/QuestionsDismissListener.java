/*
 * Whenever the dialog is dismissed, this acts as if Back was pressed on the questions screen.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.QuestionsActivity;

final public class QuestionsDismissListener implements DialogInterface.OnDismissListener {
    final public QuestionsActivity activity;

    public QuestionsDismissListener(QuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including a dismiss() call from code, not only for user
        // actions.
        activity.onBackPressed();
    }
}
