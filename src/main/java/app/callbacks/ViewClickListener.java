package app.callbacks;

import android.view.View;

/**
 * On click, runs the handler that the dispatcher holds for the clicked view.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final ClickDispatcher owner;

    public ViewClickListener(ClickDispatcher dispatcher) {
        this.owner = dispatcher;
    }

    @Override
    public final void onClick(View view) {
        this.owner.handlers.get(view).onClick(view);
    }
}
