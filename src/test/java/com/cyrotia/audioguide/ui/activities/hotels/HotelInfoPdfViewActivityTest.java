/*
 * Exercises the PDF viewer with ShadowPdfRenderer and its page shadow replacing Android's
 * PdfRenderer, so the downloaded file is rendered without the platform's native code. One test
 * opens a PDF link served by the class's test server, then checks that the download lands in the
 * file cache, the wait ends and pages can be turned. The other gives a URL that fails and checks
 * that the wait still ends, with an error toast. Both poll for progressView turning GONE, which
 * marks the end of loading either way.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowPdfRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class HotelInfoPdfViewActivityTest {
    static final String GUIDE = "https://media.example/pub/city/city-solothurn/cathedral.pdf";

    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The link to a PDF opens the viewer as the links of the texts do
    @Test
    public void aLinkedPdfIsDownloadedThenShownPageByPage() {
        // urlForPdf names the document; isHotelItem is set false here, and the failure test leaves
        // it unset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPdfViewActivity.class)
                .putExtra("urlForPdf", GUIDE).putExtra("isHotelItem", false);
        HotelInfoPdfViewActivity activity = Robolectric.buildActivity(HotelInfoPdfViewActivity.class, intent).setup().get();
        AppTest.waitUntil(() -> activity.progressView.getVisibility() == View.GONE);
        // The download is written to the file that JsonRequestHelper.imageFile maps the URL to.
        assertTrue(JsonRequestHelper.imageFile(GUIDE).length() > 0);
        // progressTimer is cleared once loading ends, whether it succeeded or, as the second test
        // shows, failed.
        assertEquals(null, activity.progressTimer);
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.pdfPage)).getDrawable()).getBitmap());
        // two pages: the page buttons show and turn the pages, within the document
        assertEquals(View.VISIBLE, activity.nextPageButton.getVisibility());
        activity.nextPageButton.performClick();
        assertEquals(1, activity.pageIndex);
        // A second next press on the last page leaves pageIndex at 1, and previous brings it back
        // to 0, so the index stays within the two pages.
        activity.nextPageButton.performClick();
        assertEquals(1, activity.pageIndex);
        activity.previousPageButton.performClick();
        assertEquals(0, activity.pageIndex);
    }

    @Test
    public void aFailedDownloadEndsTheWaitAndIsSaid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPdfViewActivity.class)
                .putExtra("urlForPdf", "https://media.example/pub/city/city-solothurn/no-such-guide.pdf");
        HotelInfoPdfViewActivity activity = Robolectric.buildActivity(HotelInfoPdfViewActivity.class, intent).setup().get();
        AppTest.waitUntil(() -> activity.progressView.getVisibility() == View.GONE);
        assertEquals(null, activity.progressTimer);
        // The failure is reported by a Toast with the something_went_wrong string.
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
