package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

/** Hides the given layout. */
public final class HideLayoutTask implements Runnable {

    public final RelativeLayout layout;

    public HideLayoutTask(RelativeLayout layout) { this.layout = layout; }

    @Override
    public void run() {
        // The layout is hidden and takes no space.
        layout.setVisibility(View.GONE);
    }
}
