/*
 * Static helpers for folders, files, addresses and display text, each a thin wrapper over File,
 * commons-io, Uri, Html or String.format; none of them keeps state.
 */
package storage;

import android.net.Uri;
import android.text.Html;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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

    // Writes the stream to the file of that name in the folder, made if missing
    public static File writeToFile(InputStream in, String dir, String name) throws IOException {
        File file = new File(dir, name);
        // copyInputStreamToFile makes missing parent folders, overwrites an existing file and
        // closes the stream when done.
        FileUtils.copyInputStreamToFile(in, file);
        return file;
    }

    public static Uri getUri(String address) {
        return Uri.parse(address);
    }

    // A content text (which may hold HTML) as plain text
    public static String formatText(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    // A distance in metres as the map tells it: "850 m", "1.2 km"
    public static String formatDistance(double metres) {
        // Below 1000 the metres are rounded to a whole number, so 849.6 gives "850 m". From 1000
        // on they are kilometres with one decimal in US format, so 2400 gives "2.4 km" and the
        // decimal point never turns into a comma.
        return metres < 1000 ? Math.round(metres) + " m" : String.format(java.util.Locale.US, "%.1f km", metres / 1000);
    }
}
