/*
 * Starts the app's shared services once per process and publishes them through static fields: the
 * context, the settings store, the chat database, libsodium and the chat's media folder. onCreate
 * fills them in an order that matters, because later steps read what earlier ones set, and any
 * code reading these fields must run after it. The update service is built lazily on first request
 * from the stored context. WorkManager takes its configuration from this class.
 */
package com.cyrotia.audioguide;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.chat.AppUtils;
import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.SodiumAndroid;

import java.io.File;

import app.prefs.PreferencesManager;

/**
 * The application: when it starts it makes the settings store, the chat database and libsodium,
 * and it holds the app's context.
 */
public class AGApplication extends Application implements Configuration.Provider {
    public static AGApplication instance;
    public static Context context;
    public static Context appContext;
    // The share and colour mode of the app's Custom Tabs (0: the browser's default)
    public static int customTabsMode;
    private static AppUpdateManager appUpdateManager;
    // libsodium, for the chat's end-to-end keys
    public static LazySodiumAndroid lazySodium;
    // The screen the app starts with (the manifest's launcher)
    public static Class<? extends Activity> mainActivityClass = HotelInfoStartPageActivity.class;

    public static AGApplication getInstance() {
        return instance;
    }

    // The store's update service. Play's FakeAppUpdateManager stands for the Play Store: no update
    // is offered unless a test sets one
    public static synchronized AppUpdateManager getAppUpdateManager() {
        // Built lazily from the context set in onCreate; synchronized so two first callers can't
        // build two managers.
        if (appUpdateManager == null) {
            appUpdateManager = new FakeAppUpdateManager(context);
        }
        return appUpdateManager;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set first, because getAppUpdateManager and ResourceProvider read this context.
        context = appContext = getApplicationContext();
        PreferencesManager.instance = new PreferencesManager(this);
        // Cleared so the next getAppUpdateManager call builds one from the context just set.
        appUpdateManager = null;
        ChatDB.instance = new ChatDB(this);
        lazySodium = new LazySodiumAndroid(new SodiumAndroid());
        // Both chat folders point at the same private directory, files/chat.
        AppUtils.mediaDirectory = AppUtils.downloadDir = new File(getFilesDir(), "chat").getPath();
        // the push token, which the chat's users subscribe to their pushes with
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
                PreferencesManager.instance.setValue("current_firebase_token", token));
    }

    // WorkManager starts on first use with this configuration
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
