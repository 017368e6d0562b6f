package com.stfalcon.chatkit.sample.utils;

import java.util.Locale;

/**
 * Stand-in for the ChatKit sample's format helpers (not served).
 */
public final class FormatUtils {
    private FormatUtils() {
    }

    // A size in KiB as megabytes with two decimals, e.g. 1536 gives "1.50 MB"
    public static String getSizeStringInMb(int kiloBytes) {
        return String.format(Locale.US, "%.2f MB", kiloBytes / 1024f);
    }
}
