package storage;

import android.net.Uri;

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

    // Writes the stream to the file of that name in the folder, made if missing
    public static File writeToFile(InputStream in, String dir, String name) throws IOException {
        File file = new File(dir, name);
        FileUtils.copyInputStreamToFile(in, file);
        return file;
    }

    public static Uri getUri(String address) {
        return Uri.parse(address);
    }
}
