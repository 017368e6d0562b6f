package com.cyrotia.audioguide.data;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's data held in memory.
 */
public final class AppData {
    // Guards the cities cache file
    public static final Object CITIES_MONITOR = new Object();
    private static final AppData instance = new AppData();
    // The app's own web hosts: their pages open in the app's browser
    private static final Set<String> EMBEDDED_HOSTS = new HashSet<>(Arrays.asList("guide.example", "myguide.example"));

    // The name of the worker thread started last: older workers of the same job stop
    private volatile String lastThreadName = "";

    public static AppData getInstance() {
        return instance;
    }

    public static boolean useEmbededBrowser(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && EMBEDDED_HOSTS.contains(host);
    }

    public String getLastThreadName() {
        return lastThreadName;
    }

    public void setLastThreadName(String name) {
        lastThreadName = name;
    }
}
