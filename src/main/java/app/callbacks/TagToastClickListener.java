/*
 * Click listener that shows the clicked view's tag as a toast.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

final public class TagToastClickListener implements View.OnClickListener {
    final public AGActionBarActivity activity;

    public TagToastClickListener(AGActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View view) {
        // The view's tag must be set, or toString throws NullPointerException. Any tag object
        // works, because it is shown through its toString.
        AGActionBarActivity.showToast(view.getTag().toString());
    }
}
