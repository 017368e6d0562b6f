/*
 * Checks VtmMapViewAdapter.zoomToPoints on a 480x800 map built with the application context. A
 * single point zooms to MAX_ZOOM and reports that zoom to the callback. Points spanning the globe
 * clamp to MIN_ZOOM, and an empty list keeps the current zoom.
 */
package com.cyrotia.audioguide.ui.components;

import static org.junit.Assert.assertEquals;

import com.cyrotia.mtg.model.mobile.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VtmMapViewAdapterTest {

    static VtmMapViewAdapter laidOut() {
        VtmMapViewAdapter map = new VtmMapViewAdapter(RuntimeEnvironment.getApplication(), null);
        map.layout(0, 0, 480, 800);
        return map;
    }

    @Test
    public void aFitStaysWithinTheZoomLevelsAndNoPointsLeaveTheMapAsItIs() {
        VtmMapViewAdapter map = laidOut();
        // A one-slot array lets the lambda record the zoom it is handed; the later calls pass a
        // null callback.
        float[] told = {0};
        map.zoomToPoints(Collections.singletonList(new LatLng(47.208, 7.539)), zoom -> told[0] = zoom);
        assertEquals(VtmMapViewAdapter.MAX_ZOOM, map.getZoomLevel(), 1e-3);
        assertEquals(VtmMapViewAdapter.MAX_ZOOM, told[0], 1e-3);
        map.zoomToPoints(Arrays.asList(new LatLng(-60, -170), new LatLng(70, 170)), null);
        assertEquals(VtmMapViewAdapter.MIN_ZOOM, map.getZoomLevel(), 1e-3);
        map.zoomToPoints(Collections.emptyList(), null);
        assertEquals(VtmMapViewAdapter.MIN_ZOOM, map.getZoomLevel(), 1e-3);
    }
}
