/*
 * Checks where links go. An app page clicked through LinkClickListener opens in WebActivity, which
 * loads it, and openInMode with mode 2 hands a url to the device's browser. Text that is not a
 * link only shows as a toast. With no network, a link opens nothing and the network_unavailable
 * toast shows.
 */
package links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import hotelinfo.LinkClickListener;

@RunWith(RobolectricTestRunner.class)
public class LinkOpenerTest {
    @Test
    public void theAppsOwnPagesOpenInItsBrowserAndOthersInTheDevicesBrowser() {
        try (ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup()) {
            Activity activity = controller.get();
            // A null view is passed, so the listener must work from the activity and url it was
            // built with.
            new LinkClickListener(activity, "https://guide.example/hotels/h-1").onClick(null);
            Intent own = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), own.getComponent().getClassName());
            try (ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, own).setup()) {
                assertEquals("https://guide.example/hotels/h-1", shadowOf(page.get().webView).getLastLoadedUrl());
            }

            LinkOpener.openInMode("https://www.solothurn-city.ch", 2);
            // openInMode is given no context, so its intent is found on the application's shadow.
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, hence the flag check.
            Intent other = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, other.getAction());
            assertEquals("https://www.solothurn-city.ch", other.getDataString());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, other.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

            LinkOpener.open(activity, "Photo: Solothurn Tourism");
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("Photo: Solothurn Tourism", ShadowToast.getTextOfLatestToast());

            // The network is removed only now, so the earlier opens ran online.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            LinkOpener.open(activity, "https://www.solothurn-city.ch");
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        }
    }
}
