/*
 * A static wrapper that writes an error and its throwable to Android's log.
 */
package log;

import android.util.Log;

/**
 * The app's error log.
 */
public final class Logger {
    private Logger() {
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
