package app.callbacks;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.KtTest;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Sleeps five seconds while holding the test's lock, then passes a drawable id to the callback.
 */
public final class DelayedIconTask extends Lambda implements Function0 {
    public final Function1<Integer, Unit> callback;
    public final KtTest test;
    public DelayedIconTask(KtTest test, Function1<? super Integer, Unit> callback) {
        super(0);
        this.test = test;
        this.callback = (Function1<Integer, Unit>) callback;
    }

    @Override
    public final Object invoke() {
        String s = this.test.lock;
        int res = R.drawable.arrow_left;
        // Tasks sharing this lock object run one after another, each sleeping in turn.
        synchronized (s) {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; its flag stays set for the thread.
                Thread.currentThread().interrupt();
            } catch (Throwable th) {
                throw th;
            }
            // Still inside the lock.
            this.callback.invoke(res);
        }
        return Unit.INSTANCE;
    }
}
