package com.cyrotia.audioguide;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import app.prefs.PreferencesManager;

/**
 * The application. Its context is kept under the names the code reads it by.
 */
public class AGApplication extends Application implements Configuration.Provider {
    public static AGApplication instance;
    public static Context context;
    public static Context appContext;

    public static AGApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = appContext = getApplicationContext();
        PreferencesManager.instance = new PreferencesManager(this);
    }

    // WorkManager starts on first use with this configuration
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
