/*
 * Shows the "save comment failed" toast through the shared application context. Callers reuse the
 * single INSTANCE.
 */
package background;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class ShowSaveFailedMessage implements Runnable {

    public static final ShowSaveFailedMessage INSTANCE =
            new ShowSaveFailedMessage();

    @Override
    public final void run() {
        AGActionBarActivity.showToast(AGApplication.context.getResources().getString(R.string.save_comment_failed));
    }

}
