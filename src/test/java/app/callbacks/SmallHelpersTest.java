/*
 * Drives small UI helpers under Robolectric. The first test builds the KtTest screen and waits
 * until its background work has set an icon and an action-panel listener. The second builds a bare
 * AGActionBarActivity and swaps in a layout that holds only a view with the beaconLL id. It then
 * runs the show task, the hide task and the tag-toast click listener against that layout.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.KtTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallHelpersTest {
    @Test
    public void theKotlinCheckScreenGetsItsIconFromTheBackgroundTask() {
        KtTest activity = Robolectric.buildActivity(KtTest.class).setup().get();
        // The drawable is set off the main thread, so waitUntil pumps the main looper until it
        // appears, and fails the test after its timeout.
        AppTest.waitUntil(() -> activity.imageView.getDrawable() != null);
        // The icon must have been created from the arrow_left resource; the shadow of the drawable
        // records which resource it came from.
        assertEquals(R.drawable.arrow_left, shadowOf(activity.imageView.getDrawable()).getCreatedFromResId());
        assertNotNull(activity.actionPanel.listener);
    }

    @Test
    public void theBaseScreensHelpersShowAndHide() {
        AGActionBarActivity activity = Robolectric.buildActivity(AGActionBarActivity.class).setup().get();
        RelativeLayout banner = new RelativeLayout(activity);
        banner.setId(R.id.beaconLL);
        banner.setVisibility(View.GONE);
        activity.setContentView(banner);
        // The task is given only the activity, so the banner gets the beaconLL id and becomes the
        // content view before the task runs.
        new BeaconLayoutShowTask(activity).run();
        assertEquals(View.VISIBLE, banner.getVisibility());
        new HideLayoutAltTask(banner).run();
        assertEquals(View.GONE, banner.getVisibility());

        TextView info = new TextView(activity);
        info.setTag("Open 7-22");
        // The listener toasts the tag of the clicked view, so the latest toast's text must equal
        // the tag that was set.
        new TagToastClickListener(activity).onClick(info);
        assertEquals("Open 7-22", ShadowToast.getTextOfLatestToast());
    }
}
