/*
 * On creation it looks up the stored estimations for the current hotel id. If enough exist, only a
 * message dialog appears, and dismissing it leaves the screen through its listener. Otherwise the
 * first question shows, and each rating from the RateView calls onRated. onRated saves the answer,
 * advances the shared static index, and then shows either the next question or the thanks dialog.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.components.RateView;

import app.callbacks.QuestionsDismissListener;
import app.callbacks.QuestionsExitListener;
import app.prefs.PreferencesManager;
import dialogs.DialogFactory;

/**
 * The hotel's questions ("Your opinion"), one at a time, each rated with stars; the ratings are
 * kept for the hotel. Closing the last message leaves the screen.
 */
public class QuestionsActivity extends AGActionBarActivity {
    // The question shown
    public static int currentIndex;
    public String[] questions;
    public TextView questionText;
    public RateView rateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        questions = getResources().getStringArray(R.array.feedback_questions);
        questionText = findViewById(R.id.questionText);
        rateView = findViewById(R.id.rateView);
        ObjectEstimation answered = UserDb.getInstance(this).getObjectEstimation(PreferencesManager.instance.getHotelId());
        // Null means nothing is saved yet. Comparing with >= also counts a larger stored set as
        // answered, e.g. 6 estimations against 5 questions.
        if (answered != null && answered.getEstimations().size() >= questions.length) {
            Dialog answeredDialog = DialogFactory.DialogBuilder.INSTANCE.createMessageDialog(this, null,
                    getString(R.string.questions_answered), getString(R.string.close), null, R.layout.alert_dialog);
            answeredDialog.setOnDismissListener(new QuestionsExitListener(this));
            answeredDialog.show();
            return;
        }
        // The index is static, so it must be reset here or it would keep its value from an earlier
        // visit within the same process.
        currentIndex = 0;
        rateView.onRated = this::onRated;
        questionText.setText(questions[0]);
    }

    private void onRated() {
        // Keys run q0, q1, and so on, and the rating is stored as decimal text: a rating of 4 on
        // the third question saves "4" under "q2".
        UserDb.getInstance(this).saveEstimation(PreferencesManager.instance.getHotelId(), "q" + currentIndex,
                String.valueOf(rateView.rating));
        // Pre-increment: after answering index 4 of 5 questions, currentIndex becomes 5, which is
        // not below 5, so the thanks dialog follows instead of a sixth question.
        if (++currentIndex < questions.length) {
            questionText.setText(questions[currentIndex]);
            // Clears the stars so the next question starts unrated.
            rateView.setRating(0);
            return;
        }
        Dialog thanks = DialogFactory.DialogBuilder.INSTANCE.createMessageDialog(this, null,
                getString(R.string.questions_thanks), getString(R.string.close), null, R.layout.alert_dialog);
        thanks.setOnDismissListener(new QuestionsDismissListener(this));
        thanks.show();
    }
}
