package android.support.v4.media.session;

import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;

/**
 * The app's text colour helper (kept under the name the weather cards call it by).
 */
public final class b_2 {
    private b_2() {
    }

    // Sets the text colour of the view from a colour resource
    public static void g(int colorRes, TextView textView) {
        textView.setTextColor(AGApplication.context.getResources().getColor(colorRes));
    }
}
