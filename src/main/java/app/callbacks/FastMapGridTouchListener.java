/*
 * Animates the touched view, and on the down event only, either returns to the grid or opens a
 * node. The grid is chosen when the activity's intent carries a true fromGrid extra.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.hotel.Node;

/**
 * On touch down, returns to the grid or opens the selected (or current) node.
 */
public final class FastMapGridTouchListener implements View.OnTouchListener {

    public final FastMapActivity activity;

    public FastMapGridTouchListener(FastMapActivity outer) { this.activity = outer; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.startAnimation(AGActionBarActivity.touchAnimation);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity.getIntent().getBooleanExtra("fromGrid", false)) {
                activity.returnToGrid();
            } else {
                Node n = activity.selectedNode;
                // The selected node is preferred over the current node. When neither is set,
                // nothing opens and the touch is not consumed.
                if (n == null) { n = activity.currentNode; if (n == null) return false; }
                activity.openNode(n);
            }
        }
        // Returning false leaves the event unconsumed on every path.
        return false;
    }
}
