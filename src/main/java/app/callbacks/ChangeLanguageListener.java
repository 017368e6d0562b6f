/*
 * Applies a language chosen in a dialog. The tag is stored as the current, hotel and destination
 * language and set as the app-wide locale list, and then the screen is recreated so its text loads
 * again.
 */
package app.callbacks;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.prefs.PreferencesManager;

/**
 * Confirms the language change: the app, its hotel and its destination switch to the language,
 * and the screen loads again in it.
 */
public final class ChangeLanguageListener implements DialogInterface.OnClickListener {
    public final AGActionBarActivity activity;
    public final String language;

    public ChangeLanguageListener(AGActionBarActivity activity, String language) {
        this.activity = activity;
        this.language = language;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferencesManager.instance.setValue("current_language", language);
        PreferencesManager.instance.setHotelLanguage(language);
        PreferencesManager.instance.setDestinationLanguage(language);
        // forLanguageTags parses the tag, for example "de", into the locale list that AppCompat
        // applies to every activity.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language));
        // Recreating comes last, so the new screen reads the stored values and the locale already
        // set above.
        activity.recreate();
    }
}
