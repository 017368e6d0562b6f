package com.cyrotia.mtg.model.mobile;

import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.util.List;

/**
 * A point of interest as the content files hold it.
 */
public final class Poi {
    public String id;
    public String name;
    public String description;
    public String descriptionHtml;
    public String longDescriptionHtml;
    public String info;
    // 5 for a business (partner) POI
    public int type;
    // The board (grid row kind) the POI stands for, as "search_no_results"
    public String board;
    public String videoUrl;
    public String deviceId;
    // {id, title, file name}
    public String[] mainPhotos;
    public List<String[]> images;
    public List<VideoFile> videos;
    public List<String> audioFiles;
    // The pictures of the POI's icons slider (file names)
    public List<String> icons;
    public List<NamedList> attachments;
    public Contact contact;
    public Partner partner;
    public Address address;
    public LatLng location;
    public PoiViewType viewType;

    // The hotel a partner POI stands for, which the guest can load
    public static final class Partner {
        private String hotelId;
        private String hotelLanguage;
        private String hotelPassword;
        private String hotelName;
        private String hotelImage;

        public String getHotelId() {
            return hotelId;
        }

        public String getHotelLanguage() {
            return hotelLanguage;
        }

        public String getHotelPassword() {
            return hotelPassword;
        }

        public String getHotelName() {
            return hotelName;
        }

        public String getHotelImage() {
            return hotelImage;
        }
    }

    public static final class Address {
        private String city;
        private String street;

        public String getCity() {
            return city;
        }

        public String getStreet() {
            return street;
        }
    }

    public String getBoard() {
        return board;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String[] getMainPhotos() {
        return mainPhotos;
    }

    public List<NamedList> getAttachments() {
        return attachments;
    }
}
