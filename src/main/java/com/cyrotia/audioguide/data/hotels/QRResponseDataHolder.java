/*
 * Plain mutable holder of a hotel's id, city id and name.
 */
package com.cyrotia.audioguide.data.hotels;

/**
 * The hotel that a scanned code or a link names.
 */
public final class QRResponseDataHolder {
    public String hotelId;
    public String cityId;
    public String name;
}
