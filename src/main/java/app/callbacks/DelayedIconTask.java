package app.callbacks;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.KtTest;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Sleeps five seconds while holding the activity's lock, then passes a drawable id to the callback.
 */
public final class DelayedIconTask extends Lambda implements Function0 {
    public final Function1<Integer, Unit> callback;
    public final KtTest activity;
    public DelayedIconTask(KtTest activity, Function1<? super Integer, Unit> callback) {
        super(0);
        this.activity = activity;
        this.callback = (Function1<Integer, Unit>) callback;
    }

    @Override
    public final Object invoke() {
        // Tasks sharing this lock object run one after another, each sleeping in turn.
        synchronized (this.activity.lock) {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; its flag stays set for the thread.
                Thread.currentThread().interrupt();
            }
            // Still inside the lock.
            this.callback.invoke(R.drawable.arrow_left);
        }
        return Unit.INSTANCE;
    }
}
