/*
 * Runnable that sets the layout to GONE, which hides it and also removes the space it took in its
 * parent.
 */
package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

/** Hides the given layout. */
public final class HideLayoutAltTask implements Runnable {

    public final RelativeLayout layout;

    public HideLayoutAltTask(RelativeLayout layout) { this.layout = layout; }

    @Override
    public void run() {
        layout.setVisibility(View.GONE);
    }
}
