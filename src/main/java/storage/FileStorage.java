package storage;

import android.net.Uri;

/**
 * The app's files and the addresses that point at them.
 */
public final class FileStorage {
    private FileStorage() {
    }

    public static Uri getUri(String address) {
        return Uri.parse(address);
    }
}
