/*
 * onCreate replaces the parent's client with one that appends every finished page's address to
 * visitedPages and takes over links to .mp4 files. A HandlerThread's looper runs HidCidPollTask,
 * which is given the buffer and the thread. parseHidAndCid reads that text newest line first. The
 * video preview opens a dialog at once and extracts the picture on a second HandlerThread.
 * Dismissing the preview goes through WebDismissListener to onDialogDismissed. Back steps through
 * the web history first, then opens a yes/no leave dialog whose dismissal listener also gets the
 * worker thread.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;

import app.callbacks.ActionClickListener;
import app.callbacks.ConstantClickListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import app.callbacks.HidCidPollTask;
import app.callbacks.RenderTask;
import app.callbacks.WebDismissListener;
import app.callbacks.WebLeaveDismissListener;
import dialogs.DialogFactory;
import log.Logger;

/**
 * The guide's web pages (extra key_url), where the user finds a hotel: the hotel (hid) and city
 * (cid) of the last hotel page visited are picked up for the app to load. A video the pages link
 * opens in a preview first. Leaving offers the history of the hotels loaded before.
 */
public class WebActivity2 extends WebActivity {
    public Activity hostActivity = this;
    // The worker thread's handler, on which the pick-up polls
    public Handler handler;
    public boolean hidRequested;
    public Dialog dialog;
    // The addresses of the pages visited, one a line
    public final StringBuilder visitedPages = new StringBuilder();
    private HandlerThread worker;
    // The preview of a video that the page links, while open
    public Dialog previewDialog;
    public RelativeLayout videoPreview;
    public HandlerThread previewThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The buffer is written here on the main thread while the poll task on the worker
                // holds it, so appends take the buffer's own lock.
                synchronized (visitedPages) {
                    visitedPages.append(url).append('\n');
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only paths ending in .mp4, in any letter case such as /Clip.MP4, are taken over.
                // Returning false lets the WebView load every other link itself.
                if (!request.getUrl().getPath().toLowerCase(Locale.ROOT).endsWith(".mp4")) {
                    return false;
                }
                showVideoPreview(request.getUrl().toString());
                return true;
            }
        });
        // The nanoTime suffix gives each worker a distinct name, which is stored in AppData.
        worker = new HandlerThread("hidAndCid-" + System.nanoTime());
        worker.start();
        AppData.getInstance().setLastThreadName(worker.getName());
        handler = new Handler(worker.getLooper());
        // Polling starts immediately, on the worker's looper.
        handler.post(new HidCidPollTask(this, worker, visitedPages));
    }

    // Shows the video's first picture, taken on a thread of its own; a tap plays the video
    void showVideoPreview(String url) {
        // A new thread is made per preview. onDestroy quits the latest one, and closeVideoPreview
        // quits the one passed to it.
        previewThread = new HandlerThread("videoPreview-" + System.nanoTime());
        previewThread.start();
        previewDialog = new Dialog(this);
        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        previewDialog.setContentView(R.layout.web_video_preview);
        videoPreview = previewDialog.findViewById(R.id.videoPreviewRL);
        ImageView frame = previewDialog.findViewById(R.id.videoFrame);
        // A tap hands the address to an outside viewer as video/mp4 and closes the preview.
        videoPreview.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/mp4"));
            previewDialog.dismiss();
        });
        previewDialog.setOnDismissListener(new WebDismissListener(this));
        previewDialog.show();
        // Extracting the frame from a remote address runs off the main thread. The bitmap is
        // applied back on the UI thread.
        new Handler(previewThread.getLooper()).post(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(url, new HashMap<>());
                Bitmap picture = retriever.getFrameAtTime();
                runOnUiThread(() -> frame.setImageBitmap(picture));
            } catch (RuntimeException e) {
                Logger.error("WebActivity2", "Exception!!!", e);
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    Logger.error("WebActivity2", "Exception!!!", e);
                }
            }
        });
    }

    // The video preview was closed
    public static void onDialogDismissed(WebActivity2 activity) {
        // Hands the layout and thread held at dismissal time to a RenderTask on the UI thread.
        activity.runOnUiThread(new RenderTask(activity, activity.videoPreview, activity.previewThread, 0));
    }

    /**
     * Hides the layout, stops the given thread, and clears previewDialog so it is null once the
     * preview is closed.
     */
    public static void closeVideoPreview(WebActivity2 activity, RelativeLayout layout, HandlerThread thread) {
        layout.setVisibility(View.GONE);
        thread.quit();
        activity.previewDialog = null;
    }

    // The hid and cid of the last hotel page among the visited ones, or null
    public static String[] parseHidAndCid(String pages) {
        // For "…?hid=3&cid=7\n…/about\n", split drops the trailing empty line. The loop meets
        // /about first, finds no hid and moves on, then returns {"3","7"} from the earlier page. A
        // page with only one of the two parameters is skipped, and if none has both the result is
        // null.
        String[] lines = pages.split("\n");
        for (int i = lines.length - 1; i >= 0; i--) {
            Uri page = Uri.parse(lines[i]);
            // getQueryParameter throws on opaque addresses such as mailto:, so those are filtered
            // out first.
            if (page.isHierarchical() && page.getQueryParameter("hid") != null && page.getQueryParameter("cid") != null) {
                return new String[]{page.getQueryParameter("hid"), page.getQueryParameter("cid")};
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // Yes goes to an ActionClickListener with code 0, and no goes to the shared cancel
        // listener.
        dialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(this, getString(R.string.web_leave_title),
                getString(R.string.web_leave_text), getString(R.string.answer_yes), getString(R.string.answer_no),
                new ActionClickListener(this, 0), ConstantClickListener.webCancelListener, R.layout.alert_dialog);
        dialog.setOnDismissListener(new WebLeaveDismissListener(this, worker));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        worker.quit();
        // previewThread stays null if no video preview was ever opened.
        if (previewThread != null) {
            previewThread.quit();
        }
    }

    // The leave dialog is closed: the page is left
    public void onDialogClosed() {
        // The dialog reference is dropped before the screen finishes.
        dialog = null;
        finish();
    }
}
