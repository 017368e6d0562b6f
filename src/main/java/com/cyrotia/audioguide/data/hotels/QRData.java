/*
 * Immutable pair of a QR sign's code and a hotel id, both final and set once by the constructor.
 */
package com.cyrotia.audioguide.data.hotels;

/**
 * What a partner is loaded by: the code of its QR sign (null when it comes from a link) and its
 * hotel id.
 */
public final class QRData {
    public final String code;
    public final String hotelId;

    public QRData(String code, String hotelId) {
        this.code = code;
        this.hotelId = hotelId;
    }
}
