/*
 * Makes a clicked view act like the back key by calling the session activity's onBackPressed.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {

    public final ChatSessionActivity activity;

    public BackClickListener(ChatSessionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
