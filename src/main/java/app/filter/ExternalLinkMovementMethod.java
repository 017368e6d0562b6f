/*
 * Opens links tapped in a TextView. On finger-up, onTouchEvent finds the URLSpan under the finger
 * and starts either WebActivity or an ACTION_VIEW intent built from FileStorage.getUri. The static
 * appContext is used to start those activities and to read the offline message, so it has to be
 * set before a link is tapped.
 */
package app.filter;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import network.NetworkUtils;
import storage.FileStorage;

public final class ExternalLinkMovementMethod extends LinkMovementMethod {
    public static Context appContext;
    public static ExternalLinkMovementMethod instance = new ExternalLinkMovementMethod();

    @Override
    public final boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        // Only ACTION_UP is handled. Other actions and taps outside links go to LinkMovementMethod.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates become layout coordinates by removing the padding and adding the
            // scroll. For example, a tap at x=120 with 16 px left padding and scrollX 40 gives
            // layoutX 144.
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            int textX = x - textView.getTotalPaddingLeft();
            int textY = y - textView.getTotalPaddingTop();
            int layoutX = textView.getScrollX() + textX;
            int layoutY = textView.getScrollY() + textY;
            Layout layout = textView.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(layoutY), layoutX);
            // A span query with equal start and end returns the spans covering that one character
            // offset, and only the first of them is used.
            URLSpan[] spans = spannable.getSpans(offset, offset, URLSpan.class);
            if (spans.length != 0) {
                final String url = spans[0].getURL();
                // Substring tests: any URL containing "tel:" or "mailto" skips the network check.
                // Other links stop here when offline.
                if (!url.contains("tel:") && !url.contains("mailto") && !NetworkUtils.isNetworkAvailable()) {
                    if (appContext instanceof AGActionBarActivity) {
                        AGActionBarActivity.showToast(appContext.getString(R.string.network_connection_reqired));
                    }
                    return true;
                }
                boolean isLink = url.contains("https") | url.contains("tel") | url.contains("mailto") | url.contains("http");
                // Because isLink already covers "http", "tel" and "mailto", a link opens only if
                // it contains "http", "tel", "mailto" or "www". Any other link is consumed without
                // opening anything.
                if (url.contains("https") | isLink | url.contains("www")) {
                    Intent intent;
                    // tel: and mailto links never go to WebActivity, even when useEmbededBrowser
                    // accepts them.
                    if (AppData.useEmbededBrowser(url) && !url.contains("tel:") && !url.contains("mailto")) {
                        intent = new Intent(appContext, WebActivity.class);
                        intent.putExtra("key_url", url);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, FileStorage.getUri(url));
                    }
                    appContext.startActivity(new Intent(intent));
                }
                return true;
            }
        }
        return super.onTouchEvent(textView, spannable, motionEvent);
    }
}
