package links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;

import network.NetworkUtils;
import storage.FileStorage;

/**
 * Opens the links that the app's content holds: the app's own pages in its browser, others in the
 * device's; a text that is no address (an image's credit) is shown.
 */
public final class LinkOpener {
    private LinkOpener() {
    }

    public static void open(Context context, String link) {
        // an image's information is a web address or a credit, which is only shown
        if (!link.contains("://") && !link.startsWith("www.")) {
            AGActionBarActivity.showToast(link);
            return;
        }
        link = FileStorage.buildUrl(link);
        // The network check comes after the text case, so credits are still shown offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            AGActionBarActivity.showToast(context.getString(R.string.network_unavailable));
            return;
        }
        Intent intent = AppData.useEmbededBrowser(link)
                ? new Intent(context, WebActivity.class).putExtra("key_url", link)
                : new Intent(Intent.ACTION_VIEW, FileStorage.getUri(link));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK. The application context that openInMode passes is one such
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // Opens the link from the screen's view mode
    public static void openInMode(String link, int viewMode) {
        open(AGApplication.context, link);
    }
}
