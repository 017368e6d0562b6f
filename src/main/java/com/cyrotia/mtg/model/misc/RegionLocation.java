package com.cyrotia.mtg.model.misc;

/**
 * The area around a hotel: its centre and radius in metres.
 */
public final class RegionLocation {
    public double lat;
    public double lng;
    public double radius;
}
