/*
 * Static helpers for opening links in a Custom Tabs browser. One marks an intent as coming from
 * this app, and the other finds a package that serves Custom Tabs.
 */
package browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Finds the browser that shows the app's links in Custom Tabs.
 */
public final class CustomTabsHelper {
    private CustomTabsHelper() {
    }

    // Tells the browser which app opens the page
    public static void prepareIntent(Activity activity, Intent intent) {
        // The referrer is the android-app scheme followed by this app's package name.
        intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + activity.getPackageName()));
    }

    // The package of the browser that serves Custom Tabs, the default browser first; null if none does
    public static String getPackageToUse(Activity activity) {
        return CustomTabsClient.getPackageName(activity, null);
    }
}
