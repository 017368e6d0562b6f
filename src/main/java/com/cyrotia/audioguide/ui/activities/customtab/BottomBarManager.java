/*
 * Provides the bottom toolbar for the app's Custom Tabs and also receives its clicks. The static
 * methods supply the bar's views, the ids of its clickable views and the PendingIntent the browser
 * fires. onReceive then handles those broadcasts and only acts on the share button.
 */
package com.cyrotia.audioguide.ui.activities.customtab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.browser.customtabs.CustomTabsIntent;

import com.cyrotia.audioguide.solothurn.R;

/**
 * The bottom bar of the app's Custom Tabs, and what its share button does.
 */
public final class BottomBarManager extends BroadcastReceiver {

    // The bar, in the screen's bottom bar colour
    public static RemoteViews createBottomBar(Activity activity, int colorRes) {
        // Only the background colour is set here; the share button comes from the layout.
        RemoteViews bar = new RemoteViews(activity.getPackageName(), R.layout.custom_tab_bottom_bar);
        bar.setInt(R.id.bottomBar, "setBackgroundColor", activity.getResources().getColor(colorRes));
        return bar;
    }

    /**
     * The browser only reports clicks for the ids listed here, so a new button must be added both
     * here and in onReceive.
     */
    public static int[] getClickableIds() {
        return new int[]{R.id.shareButton};
    }

    // The browser sends the clicks of the bar here, with the page's address
    public static PendingIntent createClickIntent(Activity activity) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. FLAG_MUTABLE lets the
        // browser fill in the page address and the clicked id.
        return PendingIntent.getBroadcast(activity, 0, new Intent(activity, BottomBarManager.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getDataString();
        // The default of 0 makes a broadcast without a clicked id, or without an address, do
        // nothing.
        if (url != null && intent.getIntExtra(CustomTabsIntent.EXTRA_REMOTEVIEWS_CLICKED_ID, 0) == R.id.shareButton) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
            // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start the chooser.
            context.startActivity(Intent.createChooser(share, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
