/*
 * Runs each load and each route search on a new thread of its own and reports back through a
 * main-looper Handler. load must finish before calculatePath can find anything, because
 * calculatePath uses whatever graph is set when it is called; isLoaded tells whether one is ready.
 * close only silences the listener, and threads already started run to their end.
 */
package com.cyrotia.audioguide.data.graphhopper;

import android.os.Handler;
import android.os.Looper;

import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.config.Profile;
import com.graphhopper.util.CustomModel;
import com.graphhopper.util.PointList;

import java.io.File;
import java.util.ArrayList;

import log.Logger;
import network.NetworkUtils;

/**
 * Walking routes offline with GraphHopper: the city's map data (OSM) comes from the media host
 * once, GraphHopper makes its graph of it on the device, then finds each route there. The listener
 * is told on the UI thread.
 */
public final class GraphHopperRouting {
    static final String TAG = "GraphHopperRouting";
    static final String PROFILE = "foot";
    public final GraphHopperEventListener listener;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only after importOrLoad returns, so isLoaded being true means the graph is ready; it
     * stays null when loading fails.
     */
    private volatile GraphHopper hopper;
    private volatile boolean closed;

    public GraphHopperRouting(GraphHopperEventListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return hopper != null;
    }

    // Loads the city's routing data in the background (a city without it gets no routes)
    public void load(String cityId) {
        new Thread(() -> {
            File dir = new File(NetworkUtils.getAppDirPath(), "maps");
            File osm = new File(dir, cityId + ".osm");
            // one screen at a time (a turned screen's comes after the old one's)
            synchronized (GraphHopperRouting.class) {
                try {
                    dir.mkdirs();
                    // The OSM file is fetched only when it is absent; a file already on the device
                    // is reused as it is.
                    if (osm.exists() || JsonRequestHelper.download(JsonRequestHelper.MEDIA_URL + "/maps/" + cityId + ".osm", osm)) {
                        GraphHopper gh = new GraphHopper();
                        gh.setOSMFile(osm.getPath());
                        gh.setGraphHopperLocation(new File(dir, cityId + "-gh").getPath());
                        gh.setProfiles(new Profile(PROFILE).setVehicle("foot").setWeighting("custom")
                                .putHint("custom_model", new CustomModel()));
                        // Builds the graph in the "-gh" folder the first time, and loads it from
                        // there afterwards.
                        gh.importOrLoad();
                        hopper = gh;
                    }
                } catch (RuntimeException e) {
                    Logger.error(TAG, "routing data of " + cityId, e);
                }
            }
            // Sent after the lock is released, even when loading failed, so the listener must
            // check isLoaded to know which happened.
            tell(listener::onDataLoadingFinished);
        }, TAG).start();
    }

    // Finds the walking route in the background; none (null) when the data lacks it
    public void calculatePath(LatLng from, LatLng to) {
        // The graph is read once, before the thread starts: a call made before loading completes
        // reports a null path, even if loading finishes meanwhile.
        GraphHopper gh = hopper;
        new Thread(() -> {
            GHResponse response = gh == null ? null
                    : gh.route(new GHRequest(from.getLat(), from.getLng(), to.getLat(), to.getLng()).setProfile(PROFILE));
            if (response == null || response.hasErrors()) {
                tell(() -> listener.onPathCalculated(null, 0, 0));
                return;
            }
            PointList points = response.getBest().getPoints();
            ArrayList<LatLng> path = new ArrayList<>();
            // Copies GraphHopper's points into the app's LatLng type, in path order from start to
            // end.
            for (int i = 0; i < points.size(); i++) {
                path.add(new LatLng(points.getLat(i), points.getLon(i)));
            }
            double distance = response.getBest().getDistance();
            long time = response.getBest().getTime();
            tell(() -> listener.onPathCalculated(path, distance, time));
        }, TAG).start();
    }

    // The screen is gone: its listener is told nothing more
    public void close() {
        closed = true;
    }

    private void tell(Runnable news) {
        uiHandler.post(() -> {
            // closed is checked when the posted task runs, so results queued before close are
            // dropped too.
            if (!closed) {
                news.run();
            }
        });
    }
}
