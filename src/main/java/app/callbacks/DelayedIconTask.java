package app.callbacks;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.KtTest;

import common.VoidResult;
import functions.NoArgFunction;
import functions.OneArgFunction;
import lambdas.LambdaBase;

/**
 * Sleeps five seconds while holding the test's lock, then passes a drawable id to the callback.
 */
public final class DelayedIconTask extends LambdaBase implements NoArgFunction {
    public final OneArgFunction<Integer, VoidResult> callback;
    public final KtTest test;
    public DelayedIconTask(KtTest test, OneArgFunction<? super Integer, VoidResult> callback) {
        super(0);
        this.test = test;
        this.callback = (OneArgFunction<Integer, VoidResult>) callback;
    }

    @Override
    public final Object invoke() {
        String s = this.test.lock;
        int res = 1;
        // Tasks sharing this lock object run one after another, each sleeping in turn.
        synchronized (s) {
            try {
                Thread.sleep(5000L);
                res = R.drawable.arrow_left;
            } catch (Exception e) {
            } catch (Throwable th) {
                throw th;
            }
            // Still inside the lock. If the sleep is interrupted, res keeps its initial value of
            // 1.
            this.callback.invoke(res);
        }
        return VoidResult.INSTANCE;
    }
}
