package links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;

import storage.FileStorage;

/**
 * Opens the links that the app's content holds.
 */
public final class LinkOpener {
    private LinkOpener() {
    }

    public static void open(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, FileStorage.getUri(link));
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
