/*
 * Checks that the custom-node web screen loads the URL from "key_url" as given, keeps its close
 * overlay hidden until the web view client reports the page finished, and finishes when the shown
 * overlay is clicked.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityForHtmlCustomNodeTest {
    @Test
    public void theCloseBarShowsOnceThePageHasLoadedAndClosesIt() {
        String page = "https://content.example/static/mtg/output/h-1/node-12.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivityForHtmlCustomNode.class).putExtra("key_url", page);
        try (ActivityController<WebActivityForHtmlCustomNode> controller =
                     Robolectric.buildActivity(WebActivityForHtmlCustomNode.class, intent).setup()) {
            WebActivityForHtmlCustomNode activity = controller.get();
            assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
            assertEquals(View.GONE, activity.overlayView.getVisibility());
            // The page load is completed by calling the installed client directly through the
            // shadow.
            shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, page);
            assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
            // performClick returns true only when the overlay has a click listener, so this also
            // proves one is set.
            assertTrue(activity.overlayView.performClick());
            assertTrue(activity.isFinishing());
        }
    }
}
