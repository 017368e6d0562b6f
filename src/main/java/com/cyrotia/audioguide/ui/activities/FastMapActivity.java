package com.cyrotia.audioguide.ui.activities;

/**
 * The map screen, which the POI pages open on their POI (extras poiId, key_route_id, search_item,
 * zoomToPoi); the map itself comes with the map's issue.
 */
public class FastMapActivity extends AGActionBarActivity {
}
