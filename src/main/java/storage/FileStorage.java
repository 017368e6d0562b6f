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

    // A link's full address: one without a scheme ("www.example.org") is a web address
    public static String buildUrl(String href) {
        return href.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? href : "https://" + href;
    }

    public static Uri getUri(String address) {
        return Uri.parse(address);
    }
}
