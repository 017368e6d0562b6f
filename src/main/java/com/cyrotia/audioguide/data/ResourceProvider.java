/*
 * Looks up an app string in the language stored in the settings rather than the device's.
 */
package com.cyrotia.audioguide.data;

import android.content.Context;
import android.content.res.Configuration;

import com.cyrotia.audioguide.AGApplication;

import java.util.Locale;

import app.prefs.PreferencesManager;

/**
 * The app's texts in the language the user chose for the guide.
 */
public final class ResourceProvider {
    private ResourceProvider() {
    }

    public static String getStringForCurrentLocale(int id) {
        Context context = AGApplication.context;
        // Copies the app's configuration so the shared one stays unchanged, then builds a new
        // context with the chosen locale on every call; this needs AGApplication.onCreate to have
        // set the context and the settings.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(PreferencesManager.instance.getCurrentLanguage()));
        return context.createConfigurationContext(configuration).getString(id);
    }
}
