package storage;

import android.net.Uri;

import java.io.File;

/**
 * The app's files and the addresses that point at them.
 */
public final class FileStorage {
    private FileStorage() {
    }

    // Makes the folder (and its parents) when it is missing
    public static void ensureDirectory(String path) {
        new File(path).mkdirs();
    }

    public static Uri getUri(String address) {
        return Uri.parse(address);
    }
}
