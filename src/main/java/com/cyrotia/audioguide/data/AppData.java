/*
 * Keeps the app's state in one process-wide store in memory, reached through getInstance: the
 * loaded content container, download timers and percents, chat state, map filters and routes.
 * Lookups read the volatile container once into a local. They search the hotel's content before
 * its city's, so a hotel entry wins over a city entry with the same key, and a missing container
 * yields null or an empty list rather than an error. Images are read only from files already on
 * the device, with a grey square as fallback. Route lists are rebuilt on each call from the
 * destination, with the free walk always first.
 */
package com.cyrotia.audioguide.data;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.model.WorkingMode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.callbacks.PositionSelector;
import app.filter.MapRoute;
import app.prefs.PreferencesManager;
import background.MessageTask;
import map.NumberedRoute;
import map.PoiItem;
import map.RouteImages;
import map.TimedRoute;

/**
 * The app's data held in memory.
 */
public final class AppData {
    // Guards the cities cache file
    public static final Object CITIES_MONITOR = new Object();
    // How often the loaded hotel's content is refreshed
    static final long HOTEL_REFRESH_MS = 15 * 60 * 1000L;
    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppData instance = new AppData();
    // The app's own web hosts: their pages open in the app's browser
    private static final Set<String> EMBEDDED_HOSTS = new HashSet<>(Arrays.asList("guide.example", "myguide.example"));

    // Set when the user confirmed a scanned partner: its content loads without asking how
    private volatile boolean skipAskingAfterScan;
    // Set when the start page opens for a hotel link
    private volatile boolean splashForMainPage;
    // The name of the worker thread started last: older workers of the same job stop
    private volatile String lastThreadName = "";

    // The name of the chat room screen's newest polling loop: older loops stop when it changes
    private volatile String lastChatName;
    // When the chat was last asked for its changes
    public long lastChatGetCallTime;
    // The chat's working hours by hotel id, as the chat server last sent them
    private Map<String, WorkingMode> mapOfWorkingHoursOfHotel;
    /**
     * Volatile and replaced as a whole: readers copy it into a local once, so one lookup never
     * mixes two containers.
     */
    private volatile AppDataContainer container;
    private volatile boolean wasContainerUpdated;
    // The timers that follow the downloads, by city or hotel id, and the downloads' percents
    private final Map<String, Timer> mapDownloadTimers = new ConcurrentHashMap<>();
    private final Map<String, Timer> cityDownloadTimers = new ConcurrentHashMap<>();
    private final Map<String, Timer> hotelDownloadTimers = new ConcurrentHashMap<>();
    private final Map<String, Integer> citiesTotalPercents = new ConcurrentHashMap<>();
    private final Map<String, Integer> hotelsPercents = new ConcurrentHashMap<>();
    private final Set<String> lastReadNews = new HashSet<>();
    /**
     * Null when no refresh is running; only the two synchronized methods startTimerForHotel and
     * stopAppDataUpdate change it.
     */
    private Timer hotelTimer;
    // The comment the user just posted, once the server answered
    private volatile Comment justMadeComment;
    // The PDFs' downloads: percent done by file name, -1 when failed
    private final Map<String, AtomicInteger> loadedPdfProgress = new ConcurrentHashMap<>();

    // The pictures' sizes that the content keeps
    public enum ImageFilter { MOBILE }

    // The destination that the start page loaded, with its pictures
    private CitiesContainer destination;
    // The map's filters and its data checks, which a change of hotel resets
    private List<String> listOfAllPossibleFilterMenuItems;
    private Map<String, List<String>> mapOfNodeFilters;
    private String mapFilter;
    private long timeOfLastCheckOfDbTimestamp;
    private long timeOfLastCycle;
    private String currentSubdestinationId;

    public static AppData getInstance() {
        return instance;
    }

    // A fresh random name, e.g. for a worker thread
    public String getRandomString() {
        return java.util.UUID.randomUUID().toString();
    }

    public String getLastChatName() {
        return lastChatName;
    }

    public void setLastChatName(String name) {
        lastChatName = name;
    }

    /**
     * Null until the chat server's hours are set, and null again after stopChatDataUpdate.
     */
    public Map<String, WorkingMode> getMapOfWorkingHoursOfHotel() {
        return mapOfWorkingHoursOfHotel;
    }

    public void setMapOfWorkingHoursOfHotel(HashMap<String, WorkingMode> map) {
        mapOfWorkingHoursOfHotel = map;
    }

    // No hotel offers the chat any more: its hotels' hours are dropped
    public void stopChatDataUpdate() {
        mapOfWorkingHoursOfHotel = null;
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

    public AppDataContainer getContainer() {
        return container;
    }

    /**
     * A new container changes every lookup below at once; setting it does not mark
     * wasContainerUpdated.
     */
    public void setContainer(AppDataContainer container) {
        this.container = container;
    }

    public boolean getWasContainerUpdated() {
        return wasContainerUpdated;
    }

    public void setWasContainerUpdated(boolean wasContainerUpdated) {
        this.wasContainerUpdated = wasContainerUpdated;
    }

    public Map<String, Timer> getMapDownloadTimers() {
        return mapDownloadTimers;
    }

    public Map<String, Timer> getCityDownloadTimers() {
        return cityDownloadTimers;
    }

    public Map<String, Timer> getHotelDownloadTimers() {
        return hotelDownloadTimers;
    }

    public Map<String, Integer> getCitiesTotalPercents() {
        return citiesTotalPercents;
    }

    public Map<String, Integer> getHotelsPercents() {
        return hotelsPercents;
    }

    // (Re)starts the periodic refresh of the loaded hotel's content
    public synchronized void startTimerForHotel() {
        // Cancelling the old timer first keeps only one refresh running. The timer is a daemon,
        // and its first run comes one full period (15 × 60 × 1000 = 900000 ms) after the start,
        // not at once.
        if (hotelTimer != null) {
            hotelTimer.cancel();
        }
        hotelTimer = new Timer("hotel refresh", true);
        hotelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MessageTask.CONTAINER_REFRESH.run();
            }
        }, HOTEL_REFRESH_MS, HOTEL_REFRESH_MS);
    }

    public AtomicInteger getLoadedPdfProgress(String name) {
        // Null for a file whose download was never registered.
        return loadedPdfProgress.get(name);
    }

    public void setLoadedPdfProgress(String name, AtomicInteger progress) {
        loadedPdfProgress.put(name, progress);
    }

    public Comment getJustMadeComment() {
        return justMadeComment;
    }

    public void setJustMadeComment(Comment comment) {
        justMadeComment = comment;
    }

    /**
     * Searches the hotel's nodes in order and returns the first whose id equals the given one, or
     * null when the id, the container or its hotel content is missing.
     */
    public Node getNodeById(String id) {
        AppDataContainer data = container;
        if (data == null || data.hotelDAO == null || id == null) {
            return null;
        }
        for (Node node : data.hotelDAO.nodes) {
            if (id.equals(node.getId())) {
                return node;
            }
        }
        return null;
    }

    // The POIs of the hotel's content, then those of its city's
    public List<Poi> getAllPois() {
        // Hotel POIs come before city POIs and duplicates are kept; the result is a new list,
        // never null, and empty when no content is loaded.
        AppDataContainer data = container;
        List<Poi> pois = new ArrayList<>();
        if (data != null && data.hotelDAO != null && data.hotelDAO.pois != null) {
            pois.addAll(data.hotelDAO.pois);
        }
        if (data != null && data.cityDAO != null && data.cityDAO.pois != null) {
            pois.addAll(data.cityDAO.pois);
        }
        return pois;
    }

    // The POI of the hotel's or its city's content
    public PoiItem getPoiById(String id) {
        // The first match wins, so a hotel POI shadows a city POI with the same id; each call
        // wraps it in a new PoiItem.
        for (Poi poi : getAllPois()) {
            if (poi.id.equals(id)) {
                return new PoiItem(poi);
            }
        }
        return null;
    }

    public Set<String> getLastReadNews() {
        return lastReadNews;
    }

    /**
     * The ids keep the order of the hotel's news; the list is empty when there is none.
     */
    public Iterable<String> getAllNewsNodesIds() {
        List<String> ids = new ArrayList<>();
        AppDataContainer data = container;
        if (data != null && data.hotelDAO != null && data.hotelDAO.news != null) {
            for (Node news : data.hotelDAO.news) {
                ids.add(news.getId());
            }
        }
        return ids;
    }

    public boolean checkNodeImage(Node node) {
        // && binds tighter than ||: true when the main images pass checkNodeMainImage, or when the
        // image list is non-null and non-empty.
        return checkNodeMainImage(node) || node.getImages() != null && !node.getImages().isEmpty();
    }

    public boolean checkNodeMainImage(Node node) {
        // Needs more than two entries; a null array counts as none.
        return node.getMainImages() != null && node.getMainImages().length > 2;
    }

    // The device's copy of a downloaded image, or null when it has none
    public Drawable getImageByName(String url, ImageView view, Activity activity, Drawable placeholder,
                                   boolean fit) {
        // Only the local file named by JsonRequestHelper.imageFile is read and nothing is
        // downloaded here; Drawable.createFromPath returns null when the file can't be decoded.
        File file = JsonRequestHelper.imageFile(url);
        return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
    }

    // An image's address on the media host, or null when the content does not name its folder
    public String getMediaUrl(String name) {
        AppDataContainer data = container;
        // The hotel's folder map is used only when it names this image, else the city's. For
        // example, folders {a.jpg: "x/"} give MEDIA_URL + "x/" + "a.jpg", so folder values must
        // carry their own slashes.
        Map<String, String> folders = data == null ? null
                : data.hotelMediaUrls != null && data.hotelMediaUrls.containsKey(name) ? data.hotelMediaUrls : data.cityMediaUrls;
        return folders == null || !folders.containsKey(name) ? null : JsonRequestHelper.MEDIA_URL + folders.get(name) + name;
    }

    // The guide's play entries show unless the app is muted
    public boolean isShowPlay() {
        return !PreferencesManager.instance.isMuted();
    }

    // The POI's pictures (at most max), each in the sizes of ImageFilter: the device's copy, else a grey square
    public List<Drawable[]> getImages(PoiItem poi, ImageFilter filter, int max) {
        List<Drawable[]> images = new ArrayList<>();
        // Stops adding at max but keeps looping; a max of zero or less gives an empty list, and
        // each array holds one drawable.
        for (String name : poi.getImageNames()) {
            if (images.size() < max) {
                images.add(new Drawable[]{getVideoThumbnail(name)});
            }
        }
        return images;
    }

    // The credit or link of each of the POI's pictures, null where it has none
    public List<String> getImageInfos(PoiItem poi) {
        List<String> infos = new ArrayList<>();
        // One entry per image name, in the same order as getImages but not capped by max, so index
        // i of both lists refers to the same picture.
        for (String name : poi.getImageNames()) {
            infos.add(getImageInfoByName(name));
        }
        return infos;
    }

    // A picture by its file name: the device's copy, else a grey square
    public Drawable getVideoThumbnail(String name) {
        Drawable image = name == null ? null : getImageByName(name, null, null, null, false);
        // Never null: a missing name and a missing file both fall back to the opaque grey colour.
        return image != null ? image : new ColorDrawable(0xFF808080);
    }

    // A background picture: the device's copy (its sizes and effects are the copy's own)
    public Drawable getBackgroundImageByName(String name, ImageView view, Activity activity, boolean scaled,
                                             boolean cached, boolean blurred, boolean fit) {
        return getImageByName(name, view, activity, null, fit);
    }

    public CitiesContainer getDestination() {
        return destination;
    }

    /**
     * Replaces the source of getRoutes, so route numbers follow the new destination's order.
     */
    public void setDestination(CitiesContainer destination) {
        this.destination = destination;
    }

    public void setListOfAllPossibleFilterMenuItems(List<String> items) {
        listOfAllPossibleFilterMenuItems = items;
    }

    public void setMapOfNodeFilters(Map<String, List<String>> filters) {
        mapOfNodeFilters = filters;
    }

    public void setMapFilter(String filter) {
        mapFilter = filter;
    }

    public void setTimeOfLastCheckOfDbTimestamp(long time) {
        timeOfLastCheckOfDbTimestamp = time;
    }

    public void setTimeOfLastCycle(long time) {
        timeOfLastCycle = time;
    }

    public void setCurrentSubdestinationId(String id) {
        currentSubdestinationId = id;
    }

    // Stops the periodic refresh of the hotel's content
    public synchronized void stopAppDataUpdate() {
        // Nulling the timer lets startTimerForHotel begin afresh; both methods are synchronized,
        // so a start and a stop can't interleave.
        if (hotelTimer != null) {
            hotelTimer.cancel();
            hotelTimer = null;
        }
    }

    // The worker threads of the running updates stop: none bears the new last name
    public void clearAppDataUpdateHandler() {
        // A fresh UUID can't equal any name already handed to a worker.
        lastThreadName = getRandomString();
    }

    // The hotel's node under which its offers stand
    public String getOffersRootNodeId() {
        AppDataContainer data = container;
        if (data != null && data.hotelDAO != null && data.hotelDAO.nodes != null) {
            // Returns the first node of type OFFERS, or null when the hotel has none.
            for (Node node : data.hotelDAO.nodes) {
                if ("OFFERS".equals(node.getType())) {
                    return node.getId();
                }
            }
        }
        return null;
    }

    // The credit or link that goes with an image
    public String getImageInfoByName(String url) {
        AppDataContainer data = container;
        if (url == null || data == null) {
            return null;
        }
        // Strips everything up to the last slash: "x/y/a.jpg" gives "a.jpg", and a name without a
        // slash is kept whole, since lastIndexOf returns -1.
        String name = url.substring(url.lastIndexOf('/') + 1);
        // This is a containsKey test, not a null check: a hotel entry mapped to null returns null
        // without trying the city.
        if (data.hotelDAO != null && data.hotelDAO.imageInfos != null && data.hotelDAO.imageInfos.containsKey(name)) {
            return data.hotelDAO.imageInfos.get(name);
        }
        return data.cityDAO != null && data.cityDAO.imageInfos != null ? data.cityDAO.imageInfos.get(name) : null;
    }

    public boolean getSkipAskingAfterScan() {
        return skipAskingAfterScan;
    }

    public void setSkipAskingAfterScan(boolean skip) {
        skipAskingAfterScan = skip;
    }

    public boolean isSplashForMainPage() {
        return splashForMainPage;
    }

    public void setSplashForMainPage(boolean splash) {
        splashForMainPage = splash;
    }

    // The route screens' routes: the free walk (number 0), then the destination's, numbered in order
    public List<NumberedRoute> getRoutes() {
        // A new free-walk route is made on every call, with its texts in the user's chosen
        // language through ResourceProvider.
        Route freeWalk = new Route();
        freeWalk.setId("free_walk");
        freeWalk.setName(ResourceProvider.getStringForCurrentLocale(R.string.free_walk));
        freeWalk.setSummary(ResourceProvider.getStringForCurrentLocale(R.string.free_walk_description));
        List<NumberedRoute> routes = new ArrayList<>();
        routes.add(new NumberedRoute(freeWalk, 0));
        if (destination != null && destination.getRoutes() != null) {
            for (Route route : destination.getRoutes()) {
                // Each route is numbered by the list size before it is added, so two destination
                // routes get 1 and 2 after the free walk's 0.
                routes.add(new TimedRoute(route, routes.size()));
            }
        }
        return routes;
    }

    public Map<String, Integer> getRoutesStringIdsToIntegers() {
        // LinkedHashMap keeps route order; a repeated string id keeps its first position but takes
        // the later number.
        Map<String, Integer> ids = new LinkedHashMap<>();
        for (NumberedRoute route : getRoutes()) {
            ids.put(route.source.getId(), route.getId());
        }
        return ids;
    }

    public NumberedRoute getRoute(String id) {
        // Rebuilds all routes to search them; the first whose source id matches wins, and
        // "free_walk" finds the free walk.
        for (NumberedRoute route : getRoutes()) {
            if (route.source.getId().equals(id)) {
                return route;
            }
        }
        return null;
    }

    // The route's picture, when the device holds it
    public RouteImages getImages(NumberedRoute route) {
        // Only the first photo is used; the result is null when that photo is missing or its file
        // is not on the device.
        String[] photo = route.source.getPhoto();
        Drawable image = photo == null || photo.length == 0 || photo[0] == null ? null
                : getImageByName(photo[0], null, null, null, false);
        return image == null ? null : new RouteImages(image);
    }

    // The maps' user route being shown or edited, and the taker of the map's next tap
    private UserRoute editedUserRoute;
    private PositionSelector positionSelector;

    public UserRoute getEditedUserRoute() {
        return editedUserRoute;
    }

    public void setEditedUserRoute(UserRoute route) {
        editedUserRoute = route;
    }

    public PositionSelector getPositionSelector() {
        return positionSelector;
    }

    public void setPositionSelector(PositionSelector selector) {
        positionSelector = selector;
    }

    // The fast map's routes: those of public transport with their stops' markers, the walking one
    // found last, and the POI that distances are measured from
    private final List<MapRoute> transportPaths = new ArrayList<>();
    private final List<Marker> transportMarkers = new ArrayList<>();
    private MapRoute calculatedRoutePath;
    private PoiItem distancePoi;

    /**
     * Returns the live list, not a copy; since the field is final, changes must be made in place.
     */
    public List<MapRoute> getTransportPaths() {
        return transportPaths;
    }

    public List<Marker> getTransportMarkers() {
        return transportMarkers;
    }

    public MapRoute getCalculatedRoutePath() {
        return calculatedRoutePath;
    }

    public void setCalculatedRoutePath(MapRoute path) {
        calculatedRoutePath = path;
    }

    public PoiItem getDistancePoi() {
        return distancePoi;
    }

    public void setDistancePoi(PoiItem poi) {
        distancePoi = poi;
    }

    // The fast map's filters: the tags picked (with their picked sub-tags) and the search word;
    // the departure time of public transport (0: now)
    private final Set<PoiTagIndex> selectedTags = new LinkedHashSet<>();
    private final Map<String, List<String>> subTagIndexMap = new HashMap<>();
    private String mapSearchWordFilter = "";
    private long transportStartTimeUTC;

    /**
     * Returns the live set; its LinkedHashSet keeps tags in the order they were added.
     */
    public Set<PoiTagIndex> getSelectedTags() {
        return selectedTags;
    }

    public Map<String, List<String>> getSubTagIndexMap() {
        return subTagIndexMap;
    }

    public String getMapSearchWordFilter() {
        return mapSearchWordFilter;
    }

    public void setMapSearchWordFilter(String word) {
        mapSearchWordFilter = word;
    }

    public long getTransportStartTimeUTC() {
        return transportStartTimeUTC;
    }

    public void setTransportStartTimeUTC(long time) {
        transportStartTimeUTC = time;
    }
}
