/*
 * Timer task that checks a PDF's download progress on the UI thread and, once the download has
 * finished or failed, opens the file in the activity. Progress is an AtomicInteger kept in AppData
 * per file name. When none exists yet, one set to 0 is registered so later ticks read the same
 * counter. The opening work runs only while the activity's progressTimer is non-null, and that
 * timer is cancelled and cleared first, so a tick already queued finds nothing left to do.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import log.Logger;
import network.NetworkUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public final class PdfProgressPollTask extends TimerTask {
  public final HotelInfoPdfViewActivity activity;
  
  public final String pdfFileName;
  
  public PdfProgressPollTask(HotelInfoPdfViewActivity activity, String pdfFileName) {
    this.activity = activity;
    this.pdfFileName = pdfFileName;
  }
  
  @Override
  public final void run() {
    // Reading progress and every view change happen inside this posted runnable, not on the
    // timer's thread.
    this.activity.runOnUiThread(new Runnable() {
          @Override
          public final void run() {
            AtomicInteger loadedPdfProgress = AppData.getInstance().getLoadedPdfProgress(PdfProgressPollTask.this.pdfFileName);
            int progress;
            if (loadedPdfProgress != null) {
              progress = loadedPdfProgress.get();
            } else {
              AtomicInteger newProgress = new AtomicInteger(0);
              AppData.getInstance().setLoadedPdfProgress(PdfProgressPollTask.this.pdfFileName, newProgress);
              progress = 0;
            } 
            // Once the download is complete or has failed (-1), stop polling and open the file, which a
            // failed download left missing
            if (progress >= 100 || progress < 0) {
              Timer timer = PdfProgressPollTask.this.activity.progressTimer;
              if (timer != null) {
                timer.cancel();
                HotelInfoPdfViewActivity activity = PdfProgressPollTask.this.activity;
                activity.progressTimer = null;
                activity.progressView.setVisibility(View.GONE);
                try {
                  // The file is looked up at RESTImageCache/<pdfFileName> under the app directory.
                  // If it is missing, ParcelFileDescriptor.open throws FileNotFoundException,
                  // which the outer catch turns into a toast.
                  String path = NetworkUtils.getAppDirPath() + File.separator + "RESTImageCache" + File.separator + PdfProgressPollTask.this.pdfFileName;
                  File file = new File(path);
                  ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                  try {
                    PdfProgressPollTask.this.activity.pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                  } catch (Exception e) {
                    // A file the renderer cannot read leaves its descriptor to be closed here.
                    parcelFileDescriptor.close();
                    throw e;
                  }
                  // showPdfPage runs only after pdfRenderer has been assigned, and the page
                  // buttons are shown only for documents with more than one page.
                  PdfProgressPollTask.this.activity.showPdfPage();
                  int pageCount = PdfProgressPollTask.this.activity.pdfRenderer.getPageCount();
                  if (pageCount > 1) {
                    PdfProgressPollTask.this.activity.nextPageButton.setVisibility(View.VISIBLE);
                    PdfProgressPollTask.this.activity.previousPageButton.setVisibility(View.VISIBLE);
                  } 
                } catch (Exception e) {
                  // On failure, the progress view is already hidden, no page is shown and the user is told.
                  Logger.error("HotelInfoPdfViewActivity", "Exception!!!", e);
                  AGActionBarActivity.showToast(activity.getString(R.string.something_went_wrong));
                } 
              } 
            } 
          }
        });
  }
}
