/*
 * Runs the first-run intro in a full-screen dialog and moves to the next page every PAGE_MS
 * through a main-thread handler. The skip button or Back cancels the dialog, and
 * IntroCancelListener handles that. Any dismissal then stops the page timer and finishes the
 * activity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyrotia.audioguide.solothurn.R;

import app.callbacks.IntroCancelListener;
import app.prefs.PreferencesManager;

/**
 * The intro of the app's first run: its pages come in one after another. Leaving it opens the
 * partner of a pending hotel link, else goes back to the start page.
 */
public class AnimatedIntroActivity extends AGActionBarActivity {
    static final long PAGE_MS = 4000;
    public Dialog introDialog;
    public TextView pageText;
    public String[] pages;
    public int page;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks can find and drop the post that is pending.
     */
    private final Runnable nextPage = this::showNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before anything shows, so the intro is not offered again even when it is left
        // early.
        PreferencesManager.instance.setFirstRun(false);
        pages = getResources().getStringArray(R.array.intro_pages);
        introDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        introDialog.setContentView(R.layout.intro_dialog);
        pageText = introDialog.findViewById(R.id.introText);
        introDialog.findViewById(R.id.introSkip).setOnClickListener(v -> introDialog.cancel());
        introDialog.setOnCancelListener(new IntroCancelListener(this));
        // Android runs this after the cancel listener as well, because cancel() also dismisses.
        introDialog.setOnDismissListener(dialog -> {
            handler.removeCallbacks(nextPage);
            if (!isFinishing()) {
                finish();
            }
        });
        // Starts at -1 so the first showNextPage pre-increments to page 0.
        page = -1;
        showNextPage();
        introDialog.show();
    }

    private void showNextPage() {
        // For example, with 3 pages the call after page 2 tests 3 < 3 and posts nothing more, so
        // the last page stays until the dialog is left.
        if (page + 1 < pages.length) {
            pageText.setText(pages[++page]);
            pageText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.move_in));
            handler.postDelayed(nextPage, PAGE_MS);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(nextPage);
        super.onDestroy();
    }
}
