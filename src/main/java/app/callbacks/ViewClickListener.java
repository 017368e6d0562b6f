package app.callbacks;

import android.view.View;

/**
 * On click, looks up the clicked view in the dispatcher's handlers map.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final ClickDispatcher owner;

    public ViewClickListener(ClickDispatcher dispatcher) {
        this.owner = dispatcher;
    }

    @Override
    public final void onClick(View view) {
        this.owner.handlers.get(view);
    }
}
