/*
 * Checks where InternalLinkMovementMethod sends each kind of link. A tap is simulated on a
 * TextView whose whole text is one URLSpan, then the test reads the next activity Robolectric
 * recorded as started from the shared screen. The first test covers dial, mail, PDF, in-app web
 * and external browser intents, the toast for a malformed mail link, and the offline rule. The
 * second registers a fake Custom Tabs browser with the shadow package manager and binds it, so the
 * screen turns Custom Tabs on. It then checks that a tapped link launches in that browser with a
 * session, and that taps on a push's link are counted in PushHistoryDB.
 */
package app.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPdfViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.prefs.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class InternalLinkMovementMethodTest {
    /**
     * Package under which the fake browser is registered; the Custom Tab intent's package must
     * equal it.
     */
    static final String BROWSER = "org.example.browser";

    // A browser that serves Custom Tabs
    static final class Browser extends CustomTabsService {
        /**
         * Every callback answers with a fixed value. Only onBind is used, to supply the binder the
         * shadow application returns when the screen binds the Custom Tabs connection.
         */
        @Override protected boolean warmup(long flags) { return true; }
        @Override protected boolean newSession(@NonNull CustomTabsSessionToken token) { return true; }
        @Override protected boolean mayLaunchUrl(@NonNull CustomTabsSessionToken token, Uri url, Bundle extras, List<Bundle> others) { return true; }
        @Override protected Bundle extraCommand(@NonNull String command, Bundle args) { return null; }
        @Override protected boolean updateVisuals(@NonNull CustomTabsSessionToken token, Bundle bundle) { return true; }
        @Override protected boolean requestPostMessageChannel(@NonNull CustomTabsSessionToken token, @NonNull Uri origin) { return false; }
        @Override protected int postMessage(@NonNull CustomTabsSessionToken token, @NonNull String message, Bundle extras) { return 0; }
        @Override protected boolean validateRelationship(@NonNull CustomTabsSessionToken token, int relation, @NonNull Uri origin, Bundle extras) { return false; }
        @Override protected boolean receiveFile(@NonNull CustomTabsSessionToken token, @NonNull Uri uri, int purpose, Bundle extras) { return false; }
    }

    /**
     * Shared by tap and the tests. Each test must assign it before tapping, because tap builds its
     * TextView on it and reads the started activities from it.
     */
    static AGActionBarActivity screen;

    // A tap on the text, which is one link
    static Intent tap(String link) {
        TextView text = new TextView(screen);
        SpannableString spannable = new SpannableString(link);
        spannable.setSpan(new URLSpan(link), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannable);
        text.setMovementMethod(InternalLinkMovementMethod.getSharedInstance());
        // Measuring and laying out give the text a layout, so the touch at (2, 2) falls on the
        // first character and maps to the span.
        text.measure(0, 0);
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        // Only ACTION_UP is sent, and the assert requires that the movement method handled it.
        long now = SystemClock.uptimeMillis();
        assertTrue(InternalLinkMovementMethod.getSharedInstance().onTouchEvent(text, (SpannableString) text.getText(),
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0)));
        // Consumes the recorded intent and returns null when nothing was started, as in the
        // offline case.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachKindOfLinkOpensWhereItBelongs() {
        screen = Robolectric.buildActivity(AGActionBarActivity.class).setup().get();
        Intent dial = tap("tel:+41326262626");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+41326262626", dial.getDataString());
        Intent mail = tap("mailto:info@krone-solothurn.ch");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"info@krone-solothurn.ch"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A PDF link opens the in-app PDF viewer with the URL in the urlForPdf extra instead of a
        // browser.
        Intent pdf = tap("https://www.krone-solothurn.ch/menus/dinner.pdf");
        assertEquals(HotelInfoPdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://www.krone-solothurn.ch/menus/dinner.pdf", pdf.getStringExtra("urlForPdf"));
        // This host opens inside the app in WebActivity.
        Intent own = tap("https://guide.example/hotels");
        assertEquals(WebActivity.class.getName(), own.getComponent().getClassName());
        // no browser serves Custom Tabs here: the device's browser
        Intent other = tap("https://www.solothurn-city.ch");
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://www.solothurn-city.ch", other.getDataString());
        // A mailto without a valid address is rejected with the wrong_format toast.
        tap("mailto:nobody");
        assertEquals(screen.getString(R.string.wrong_format), ShadowToast.getTextOfLatestToast());
        // offline, only phone and mail links open
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Web links start nothing and toast that a connection is required, while the dial link
        // below still opens.
        assertNull(tap("https://www.solothurn-city.ch"));
        assertEquals(screen.getString(R.string.network_connection_reqired), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_DIAL, tap("tel:+41326262626").getAction());
    }

    @Test
    public void aBrowserWithCustomTabsShowsOtherPagesAndALinkOfAPushIsCounted() {
        // Registers a browser that resolves plain http VIEW intents, then a service in the same
        // package whose intent filter answers the Custom Tabs connection action.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = BROWSER;
        viewer.activityInfo.name = BROWSER + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), viewer);
        ComponentName service = new ComponentName(BROWSER, BROWSER + ".Tabs");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        Intent connect = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(BROWSER);
        // Binding to the connection intent for that package yields the fake service's binder, so a
        // session can be set up.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(connect, service, new Browser().onBind(connect));
        // Built only after the fakes exist, so that its start-up sees the registered browser.
        screen = Robolectric.buildActivity(AGActionBarActivity.class).setup().get();
        // The service connection is delivered through the main looper, so the looper is idled
        // before customTabsEnabled is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.customTabsEnabled);

        // A hotel id, the hotel-item flag and a push id mark the following taps as coming from a
        // push, which makes each tap count in external_link_counter.
        PreferencesManager.instance.setHotelId("hotel-krone");
        InternalLinkMovementMethod.getSharedInstance().setHotelItem(true);
        InternalLinkMovementMethod.getSharedInstance().setPushId("push-42");
        Intent tab = tap("https://www.solothurn-city.ch");
        // Second tap of the same URL: the counter read back for this push and URL must be 2.
        tap("https://www.solothurn-city.ch");
        assertEquals(BROWSER, tab.getPackage());
        assertEquals("https://www.solothurn-city.ch", tab.getDataString());
        // The session extra ties the view intent to the Custom Tabs session opened with the fake
        // browser.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        try (Cursor counter = PushHistoryDB.getInstance().getReadableDatabase().rawQuery(
                "SELECT counter FROM external_link_counter WHERE push_id = ? AND url = ?",
                new String[]{"push-42", "https://www.solothurn-city.ch"})) {
            assertTrue(counter.moveToFirst());
            assertEquals(2, counter.getInt(0));
        }
    }
}
