/*
 * A View.OnClickListener whose onClick has an empty body.
 */
package app.filter;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
