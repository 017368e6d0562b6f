package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;

import app.callbacks.ActionClickListener;
import app.callbacks.ConstantClickListener;
import app.callbacks.HidCidPollTask;
import app.callbacks.WebCloseDismissListener;
import dialogs.DialogFactory;

/**
 * The guide's web pages (extra key_url), where the user finds a hotel: the hotel (hid) and city
 * (cid) of the last hotel page visited are picked up for the app to load. Leaving offers the
 * history of the hotels loaded before.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                synchronized (visitedPages) {
                    visitedPages.append(url).append('\n');
                }
            }
        });
        worker = new HandlerThread("hidAndCid-" + System.nanoTime());
        worker.start();
        AppData.getInstance().setLastThreadName(worker.getName());
        handler = new Handler(worker.getLooper());
        handler.post(new HidCidPollTask(this, worker, visitedPages));
    }

    // The hid and cid of the last hotel page among the visited ones, or null
    public static String[] parseHidAndCid(String pages) {
        String[] lines = pages.split("\n");
        for (int i = lines.length - 1; i >= 0; i--) {
            Uri page = Uri.parse(lines[i]);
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
        dialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(this, getString(R.string.web_leave_title),
                getString(R.string.web_leave_text), getString(R.string.answer_yes), getString(R.string.answer_no),
                new ActionClickListener(this, 0), ConstantClickListener.webCancelListener, R.layout.alert_dialog);
        dialog.setOnDismissListener(new WebCloseDismissListener(this, worker));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        worker.quit();
    }

    // The leave dialog is closed: the page is left
    public void onDialogClosed() {
        dialog = null;
        finish();
    }
}
