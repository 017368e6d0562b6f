/*
 * Static device helpers that read through the application context: network state, camera presence,
 * the device's id and the app's files folder. The nested UserSettings reads the pause-on-leave
 * preference. A shared instance and a shared settings object serve the instance methods.
 */
package network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.cyrotia.audioguide.AGApplication;

import app.prefs.PreferencesManager;

public final class NetworkUtils {
    public static final NetworkUtils instance = new NetworkUtils();
    public static final UserSettings settings = new UserSettings();

    // The user's settings of the guide
    public static final class UserSettings {
        // Whether the guide pauses when the user leaves its page (on unless turned off)
        public boolean shouldPauseAudio() {
            // Only the stored string "false" turns pausing off. A missing value or any other
            // string leaves it on.
            return !"false".equals(PreferencesManager.instance.getPreferenceString("pause_audio_on_leave"));
        }
    }

    private NetworkUtils() {
    }

    // Whether the device has a camera
    public boolean hasCamera() {
        return AGApplication.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) AGApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null and the result is false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The folders of the app's kept data and of its caches: the app's files folder, so that both
    // POI pages find the services list's cache
    public static String getCacheDir() {
        // Cache and data paths are the same folder. Anything deleted through one path is gone from
        // the other.
        return getAppDirPath();
    }

    public static String getDataPath() {
        return getAppDirPath();
    }

    // This device's id, as the push server knows it
    public static String getDeviceCode() {
        return Settings.Secure.getString(AGApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // The app's own files folder
    public static String getAppDirPath() {
        return AGApplication.context.getFilesDir().getAbsolutePath();
    }
}
