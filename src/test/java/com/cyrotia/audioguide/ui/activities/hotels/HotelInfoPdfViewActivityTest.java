package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.json.JsonRequestHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPdfViewActivityTest {
    static final String GUIDE = "https://media.example/pub/city/city-solothurn/cathedral.pdf";

    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The link to a PDF opens the viewer as the links of the texts do
    @Test
    public void aLinkedPdfIsDownloadedThenShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPdfViewActivity.class)
                .putExtra("urlForPdf", GUIDE).putExtra("isHotelItem", false);
        HotelInfoPdfViewActivity activity = Robolectric.buildActivity(HotelInfoPdfViewActivity.class, intent).setup().get();
        AppTest.waitUntil(() -> activity.progressView.getVisibility() == View.GONE);
        assertTrue(JsonRequestHelper.imageFile(GUIDE).length() > 0);
        // PdfRenderer's pdfium does not run under Robolectric: the pages are not drawn here
        assertEquals(null, activity.progressTimer);
    }
}
