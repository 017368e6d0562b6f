/*
 * Dialog click listener that does nothing, for buttons that need no action beyond the dialog's own
 * handling.
 */
package app.callbacks;

import android.content.DialogInterface;

final public class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    final public void onClick(DialogInterface dialog, int which) {}
}
