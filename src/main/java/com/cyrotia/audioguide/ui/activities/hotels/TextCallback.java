package com.cyrotia.audioguide.ui.activities.hotels;

public interface TextCallback extends HotelInfoCallback {
    /**
     * Adds a text setter on top of the HotelInfoCallback contract.
     */
    void setText(String text);
}
