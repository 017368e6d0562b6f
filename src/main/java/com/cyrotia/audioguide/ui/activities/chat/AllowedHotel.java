/*
 * Holds a hotel the chat may be used with: its id, city, name, image, last sync time, chat flag
 * and call flag. It adds these to ChatHotel, and two of its setters write fields that ChatHotel
 * supplies. Equality goes by hotelId alone.
 */
package com.cyrotia.audioguide.ui.activities.chat;

public final class AllowedHotel extends ChatHotel {

    public String hotelId;

    public String cityId;

    public String hotelName;

    public String imageUrl;

    public Long lastSyncedAt;

    // "true" while the hotel allows its guests to chat
    public String allowed;

    /**
     * getId and getHotelId read the same hotelId field, and setId and setHotelId both write it, so
     * the two pairs can be used interchangeably.
     */
    public final String getId() {
        return hotelId;
    }

    public final void setId(String id) {
        hotelId = id;
    }

    /**
     * Writes the name field that ChatHotel supplies, not hotelName, which only setHotelName sets.
     */
    public final void setName(String name) {
        this.name = name;
    }

    public final void setAllowed(String allowed) {
        this.allowed = allowed;
    }

    /**
     * Stores the value in callsEnabled, a field ChatHotel supplies; nothing in this class reads it
     * back.
     */
    public final void setCallAllowed(String callAllowed) {
        callsEnabled = callAllowed;
    }

    /**
     * Writes the same lastSyncedAt field as setLastSyncedAt.
     */
    public final void setLastDate(Long lastDate) {
        lastSyncedAt = lastDate;
    }

    public final String getHotelId() {
        return hotelId;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public final void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public final void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public final void setLastSyncedAt(Long lastSyncedAt) {
        this.lastSyncedAt = lastSyncedAt;
    }

    @Override
    public final boolean equals(Object object) {
        // A non-AllowedHotel or null argument becomes null and gives false. Two hotels with
        // hotelId "7" are equal whatever their names. A null hotelId on this side throws
        // NullPointerException.
        if (!(object instanceof AllowedHotel)) {
            object = null;
        }
        AllowedHotel allowedHotel = (AllowedHotel) object;
        if (allowedHotel != null && hotelId.equals(allowedHotel.hotelId)) {
            return true;
        } else {
            return false;
        }
    }
}
