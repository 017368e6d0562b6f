/*
 * Shows the PDF named by the urlForPdf extra, one page at a time. onCreate maps the URL to a local
 * file and shares a per-file progress counter through AppData: 100 means the file is complete, 0
 * means a download is running, and -1 means it failed. The download thread writes the counter and
 * PdfProgressPollTask, run every 200 ms, reads it. showPdfPage and the page buttons need
 * pdfRenderer open, and it stays null until assigned.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A PDF (extra urlForPdf) page by page: downloaded into the images' folder unless it is there
 * (a hotel's document comes with its content, extra isHotelItem), shown once it is whole.
 */
public class HotelInfoPdfViewActivity extends AGActionBarActivity {
    public Timer progressTimer;
    public View progressView;
    public PdfRenderer pdfRenderer;
    public View nextPageButton;
    public View previousPageButton;
    public int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_pdf_view);
        progressView = findViewById(R.id.pdfProgress);
        nextPageButton = findViewById(R.id.nextPage);
        previousPageButton = findViewById(R.id.previousPage);
        String url = getIntent().getStringExtra("urlForPdf");
        File file = JsonRequestHelper.imageFile(url);
        String name = file.getName();
        AtomicInteger progress = AppData.getInstance().getLoadedPdfProgress(name);
        // A counter at 0 or 100 is reused, so reopening the screen during a download does not
        // start a second one. A missing or failed (-1) counter is replaced, which retries the
        // download.
        if (progress == null || progress.get() < 0) {
            // A file already on disk counts as complete at once; otherwise the counter starts at 0
            // and a download begins.
            progress = new AtomicInteger(file.exists() ? 100 : 0);
            AppData.getInstance().setLoadedPdfProgress(name, progress);
            if (progress.get() < 100) {
                AtomicInteger loading = progress;
                // The thread writes 100 on success or -1 on failure into the same AtomicInteger
                // that AppData holds, so the poll sees the outcome.
                new Thread(() -> loading.set(JsonRequestHelper.download(url, file) ? 100 : -1)).start();
            }
        }
        // The timer is a daemon, so it does not keep the process alive; onDestroy cancels it.
        progressTimer = new Timer(true);
        progressTimer.schedule(new PdfProgressPollTask(this, name), 0, 200);
    }

    // Shows the page at pageIndex, white behind it
    public void showPdfPage() {
        try (PdfRenderer.Page page = pdfRenderer.openPage(pageIndex)) {
            // The bitmap is twice the page's size on each side, for example 1190×1684 for a
            // 595×842 page. ARGB_8888 costs 4 bytes per pixel.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            // Rendering leaves unpainted areas transparent, so the white fill gives pages a paper
            // background.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            ((ImageView) findViewById(R.id.pdfPage)).setImageBitmap(bitmap);
        }
    }

    public void onNextPage(View view) {
        // This stops at the last page: with 3 pages, pageIndex 2 does not advance.
        if (pageIndex + 1 < pdfRenderer.getPageCount()) {
            pageIndex++;
            showPdfPage();
        }
    }

    public void onPreviousPage(View view) {
        if (pageIndex > 0) {
            pageIndex--;
            showPdfPage();
        }
    }

    @Override
    protected void onDestroy() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // The renderer exists only once a document was opened; closing it releases the file it
        // reads.
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        super.onDestroy();
    }
}
