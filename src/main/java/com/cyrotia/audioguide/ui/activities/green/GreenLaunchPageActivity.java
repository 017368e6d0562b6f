/*
 * Checks the green certificate's address and expiry date, read from the preferences, and leads to
 * one of three outcomes. A missing address or an unreadable date shows a "missing" dialog. A past
 * expiry shows an "expired" dialog. Otherwise the expiry text is shown and the certificate page is
 * loaded. Both dialogs close the page through DialogActionListener and onDialogClick.
 */
package com.cyrotia.audioguide.ui.activities.green;

import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.callbacks.DialogActionListener;
import app.prefs.PreferencesManager;
import dialogs.DialogFactory;

/**
 * The user's green (health) certificate, stored in the settings: shown while it is valid; when it
 * is missing or has expired, a message says so and the page closes.
 */
public class GreenLaunchPageActivity extends AGActionBarActivity {
    /**
     * Expiry dates are read as year-month-day.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd";
    public WebView certificateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_launch_page);
        certificateView = findViewById(R.id.certificateView);
        String url = PreferencesManager.instance.getMobileGreenCertificateUrl();
        String expires = PreferencesManager.instance.getMobileGreenCertificateExpireDate();
        // An unreadable date counts as missing, not as expired.
        if (url == null || lastDay(expires) == null) {
            tell(getString(R.string.green_certificate_missing));
        } else if (!isValid(expires)) {
            tell(getString(R.string.green_certificate_expired, expires));
        } else {
            ((TextView) findViewById(R.id.certificateExpires)).setText(getString(R.string.green_certificate_valid, expires));
            certificateView.loadUrl(url);
        }
    }

    // Valid through its expiry day; a date that can't be read is not valid
    static boolean isValid(String expires) {
        Date lastDay = lastDay(expires);
        // Adds 86,399,999 ms (one day less 1 ms) to the day's midnight, so the last valid instant
        // is the end of the expiry day.
        return lastDay != null && !new Date().after(new Date(lastDay.getTime() + 24L * 60 * 60 * 1000 - 1));
    }

    // The expiry day, or null when the date is blank or can't be read
    static Date lastDay(String expires) {
        try {
            // Locale.ROOT keeps parsing the same whatever the device language, while midnight is
            // taken in the device's time zone.
            return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).parse(expires);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    private void tell(String message) {
        DialogFactory.DialogBuilder.INSTANCE.createMessageDialog(this, null, message, getString(R.string.close),
                new DialogActionListener(this, 2), R.layout.alert_dialog).show();
    }

    // The message's button: the page closes
    public static void onDialogClick(GreenLaunchPageActivity activity, DialogInterface dialog, int which) {
        // The button index is ignored: any dialog button closes the page.
        activity.finish();
    }
}
