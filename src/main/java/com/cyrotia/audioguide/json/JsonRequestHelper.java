/*
 * Downloads content files and images over HTTP into the app's directory, then reads them with Gson
 * into AppDataContainer's classes. downloadHotel and downloadCityBasesAndFiles first fetch a
 * content file, read it back to learn its images, then fetch each image, reporting progress in a
 * percent map in AppData that other code may clear to cancel. fillAppDataContainer reads the
 * device's copies into the container, feeding the search database and the services cache on the
 * way. Every fetch goes through download, which writes a ".part" file and renames it onto the
 * target, so a failed fetch leaves the previous copy readable.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.google.gson.Gson;
import com.cyrotia.mtg.model.hotel.Node;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.prefs.PreferencesManager;
import log.Logger;
import network.NetworkUtils;

/**
 * Downloads the content of the hotel and of its city from the content server, with their images
 * from the media host, keeps them in the app's files and reads them back into the app's container.
 */
public final class JsonRequestHelper {
    public static final String MEDIA_URL = "https://media.example/pub";
    static final String CITY_CONTENT_URL = "https://content.example/static/mtg/output/city/";
    private static final Gson gson = new Gson();
    private static final Type SERVICES = new TypeToken<List<Node>>() { }.getType();

    private JsonRequestHelper() {
    }

    // The device's copy of an image, named by the image's file name
    public static File imageFile(String url) {
        // Only the part after the last '/' names the copy: "a/b/x.jpg" gives "x.jpg" and a plain
        // "x.jpg" stays whole, so two images with the same file name share one copy.
        return new File(NetworkUtils.getAppDirPath() + File.separator + "RESTImageCache",
                url.substring(url.lastIndexOf('/') + 1));
    }

    // The device's copy of a hotel's or city's content file
    public static File contentFile(String id) {
        return new File(NetworkUtils.getAppDirPath() + File.separator + "content", id + ".json");
    }

    /**
     * Downloads the hotel's content file and, when full, all its images. The percent done goes to
     * AppData's hotel percents (100 when done, -1 when it failed); removing the hotel's entry
     * there cancels the download.
     */
    public static boolean downloadHotel(String hotelId, boolean full) {
        Map<String, Integer> percents = AppData.getInstance().getHotelsPercents();
        // Starting at 0 marks the download as running; downloadImages stops once this entry is
        // gone.
        percents.put(hotelId, 0);
        // The address comes from the preferences' content URL, not from hotelId; only the file it
        // lands in is named by hotelId.
        boolean loaded = download(PreferencesManager.instance.getContentUrl() + "content.json", contentFile(hotelId));
        if (loaded && full) {
            // Read back from the device to learn the image list; an unreadable file counts as a
            // failure.
            AppDataContainer.HotelDAO hotel = read(contentFile(hotelId), AppDataContainer.HotelDAO.class);
            loaded = hotel != null && downloadImages(hotel.mediaUrls, percents, hotelId);
        }
        // Only a full download is recorded in "hotelsLoad"; a content-only one still ends at 100
        // percent.
        if (loaded && full) {
            markLoaded("hotelsLoad", hotelId);
        }
        // replace does nothing for an entry that was removed, so a cancelled download stays absent
        // instead of showing 100 or -1.
        percents.replace(hotelId, loaded ? 100 : -1);
        return loaded;
    }

    // The city's content in the language, and its images, as the hotel download does it
    public static boolean downloadCityBasesAndFiles(String city, String language) {
        Map<String, Integer> percents = AppData.getInstance().getCitiesTotalPercents();
        percents.put(city, 0);
        // The language goes as a query parameter: city "c1" with "de" fetches CITY_CONTENT_URL +
        // "c1/content.json?language=de". The copy is named by the city alone, so a download in
        // another language overwrites it.
        boolean loaded = download(CITY_CONTENT_URL + city + "/content.json?language=" + language, contentFile(city));
        if (loaded) {
            AppDataContainer.CityDAO content = read(contentFile(city), AppDataContainer.CityDAO.class);
            loaded = content != null && downloadImages(content.mediaUrls, percents, city);
        }
        if (loaded) {
            markLoaded("citiesViewMode", city);
        }
        percents.replace(city, loaded ? 100 : -1);
        return loaded;
    }

    /**
     * Fills the container (a new one when null) with the loaded hotel's content and its city's,
     * fetching the hotel's anew when online, else from the device's copies, and makes it the
     * app's. With reloadHotel the previous hotel's content is dropped first, so that none of it
     * stays when the new one can't be had; with localOnly nothing is fetched.
     */
    public static void fillAppDataContainer(AppDataContainer container, boolean reloadHotel, boolean localOnly) {
        String hotelId = PreferencesManager.instance.getHotelId();
        if (hotelId == null) {
            return;
        }
        AppDataContainer data = container != null ? container : new AppDataContainer();
        // Only hotelDAO is dropped; hotelInfoDoc and the media maps keep the old hotel's values
        // until a new file is read.
        if (reloadHotel) {
            data.hotelDAO = null;
        }
        if (!localOnly && NetworkUtils.isNetworkAvailable()) {
            // The result is ignored: a failed download leaves the previous copy, which the read
            // below then uses.
            download(PreferencesManager.instance.getContentUrl() + "content.json", contentFile(hotelId));
        }
        AppDataContainer.HotelDAO hotel = read(contentFile(hotelId), AppDataContainer.HotelDAO.class);
        if (hotel != null) {
            data.hotelDAO = hotel;
            data.hotelInfoDoc = hotel.info;
            data.hotelMediaUrls = hotel.mediaUrls;
            // Rewritten on every read, before the POIs go to the search database, even when the
            // list has not changed.
            writeServicesCache(hotel.nodes);
            GlobalSearchHelper.addPois(hotel.pois);
        }
        String cityId = PreferencesManager.instance.getHotelCityId();
        // The city is never fetched here, only read from the copy downloadCityBasesAndFiles left.
        // Without a city id or a copy, the container keeps any cityDAO it had.
        AppDataContainer.CityDAO city = cityId == null ? null : read(contentFile(cityId), AppDataContainer.CityDAO.class);
        if (city != null) {
            data.cityDAO = city;
            data.cityMediaUrls = city.mediaUrls;
            GlobalSearchHelper.addPois(city.pois);
        }
        // Set even when neither file could be read, so a container made here may be empty.
        AppData.getInstance().setContainer(data);
        AppData.getInstance().setWasContainerUpdated(true);
    }

    // The hotel's services, for the services list of the POI pages
    static void writeServicesCache(List<Node> services) {
        try (Writer writer = new FileWriter(new File(NetworkUtils.getCacheDir(), "servicesCache.json"), StandardCharsets.UTF_8)) {
            gson.toJson(services, writer);
        } catch (IOException e) {
            Logger.error("JsonRequestHelper", "Exception!!!", e);
        }
    }

    public static List<Node> readServicesCache(File file) {
        // A missing or unreadable file gives an empty list, never null.
        List<Node> services = read(file, SERVICES);
        return services == null ? new ArrayList<>() : services;
    }

    private static boolean downloadImages(Map<String, String> mediaUrls, Map<String, Integer> percents, String id) {
        int done = 0;
        for (Map.Entry<String, String> image : mediaUrls.entrySet()) {
            // The containsKey check before each image is the cancel point: an image already
            // downloading finishes, then the loop returns false.
            if (!percents.containsKey(id) || !download(MEDIA_URL + image.getValue() + image.getKey(), imageFile(image.getKey()))) {
                return false;
            }
            done++;
            // Progress tops out at 99, so only the caller's 100 means done: 3 images give 33, 66,
            // then 99. An empty map returns true with the entry still at 0.
            percents.replace(id, done * 99 / mediaUrls.size());
        }
        return true;
    }

    private static void markLoaded(String mapKey, String id) {
        // Reads the whole map, adds the id, and writes the map back; "100" marks the id as fully
        // loaded.
        Map<String, String> loaded = PreferencesManager.instance.getStringMap(mapKey);
        loaded.put(id, "100");
        PreferencesManager.instance.putStringMap(loaded, mapKey);
    }

    static <T> T read(File file, Type type) {
        // A missing file gives null without logging; IO and parse errors are logged and also give
        // null.
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            Logger.error("JsonRequestHelper", "Exception!!!", e);
            return null;
        }
    }

    // Fetches the address into the file; the file is replaced only by a whole copy
    public static boolean download(String url, File file) {
        // The copy is written beside the target; a ".part" left by an earlier try is truncated by
        // the new stream.
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any answer but 200 fails without touching the target or writing a part file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The content and image folders are made on first use.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                in.transferTo(out);
            }
            // The rename swaps in the whole copy; if it fails the old file stays and false is
            // returned.
            return part.renameTo(file);
        } catch (IOException e) {
            Logger.error("JsonRequestHelper", "Exception!!!", e);
            return false;
        }
    }
}
