package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrotia.audioguide.AGApplication;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) AGApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The folders of the app's kept data and of its caches: the app's files folder, so that both
    // POI pages find the services list's cache
    public static String getCacheDir() {
        return getAppDirPath();
    }

    public static String getDataPath() {
        return getAppDirPath();
    }

    // The app's own files folder
    public static String getAppDirPath() {
        return AGApplication.context.getFilesDir().getAbsolutePath();
    }
}
