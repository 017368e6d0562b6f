package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyrotia.audioguide.solothurn.R;

/**
 * The app's dialogs: a title, a message and one or two buttons in one of the app's dialog layouts.
 * A button calls its listener, if any, and then dismisses the dialog.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static final class DialogBuilder {
        public static final DialogBuilder INSTANCE = new DialogBuilder();

        private DialogBuilder() {
        }

        public Dialog createDialog(Context context, String title, String message, String positive, String negative,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener, int layout) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            setText(dialog.findViewById(R.id.dialog_title), title);
            setText(dialog.findViewById(R.id.dialog_message), message);
            setButton(dialog, R.id.dialog_positive, positive, positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, R.id.dialog_negative, negative, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        public Dialog createMessageDialog(Context context, String title, String message, String button,
                                          DialogInterface.OnClickListener listener, int layout) {
            return createDialog(context, title, message, button, null, listener, null, layout);
        }

        public Dialog createResourceDialog(Context context, int title, int message, int positive, int negative,
                                           DialogInterface.OnClickListener positiveListener) {
            return createDialog(context, context.getString(title), context.getString(message),
                    context.getString(positive), context.getString(negative), positiveListener, null,
                    R.layout.alert_dialog);
        }

        private static void setText(TextView view, String text) {
            view.setText(text);
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }

        private static void setButton(Dialog dialog, int id, String text, DialogInterface.OnClickListener listener,
                                      int which) {
            TextView button = dialog.findViewById(id);
            setText(button, text);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
        }
    }
}
