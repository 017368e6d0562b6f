/*
 * Has exactly two values, so a switch over it needs two cases.
 */
package com.cyrotia.audioguide.data.map;

/**
 * Whether the map follows the user's location.
 */
public enum TrackingMode {
    NONE, FOLLOW
}
