package app.callbacks;

import android.widget.RelativeLayout;

/** Hides the given layout. */
public final class HideLayoutTask implements Runnable {

    public final RelativeLayout layout;

    public HideLayoutTask(RelativeLayout rlv) { this.layout = rlv; }

    @Override
    public void run() {
        // 8 is View.GONE: the layout is hidden and takes no space.
        layout.setVisibility(8);
    }
}
