/*
 * Runnable that carries untyped target, view and thread values. Kind 0, the only kind handled,
 * passes them to WebActivity2's static video preview closer as the activity, a RelativeLayout and
 * a HandlerThread. Any other kind does nothing.
 */
package app.callbacks;

import android.os.HandlerThread;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.ui.activities.WebActivity2;

/**
 * The fields are untyped. Kind 0 reads them as activity, layout and HandlerThread.
 */
final public class RenderTask implements Runnable {
    final public Object target;
    final public Object view;
    final public Object thread;

    final public int kind;

    public RenderTask(Object target, Object view, Object thread, int kind) {
        this.kind = kind;

        this.target = target;
        this.view = view;
        this.thread = thread;
    }

    @Override
    final public void run() {
        switch (kind) {
            case 0:
                // Each cast throws ClassCastException if the stored object is not of the expected
                // type.
                WebActivity2.closeVideoPreview((WebActivity2) this.target,
                        (RelativeLayout) view, (HandlerThread) thread);
                return;
        }
    }
}
