package com.cyrotia.audioguide;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.chat.AppUtils;
import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.SodiumAndroid;

import java.io.File;

import app.prefs.PreferencesManager;

/**
 * The application. Its context is kept under the names the code reads it by.
 */
public class AGApplication extends Application implements Configuration.Provider {
    public static AGApplication instance;
    public static Context context;
    public static Context appContext;
    // libsodium, for the chat's end-to-end keys
    public static LazySodiumAndroid lazySodium;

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
        ChatDB.instance = new ChatDB(this);
        lazySodium = new LazySodiumAndroid(new SodiumAndroid());
        AppUtils.mediaDirectory = AppUtils.downloadDir = new File(getFilesDir(), "chat").getPath();
    }

    // WorkManager starts on first use with this configuration
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
