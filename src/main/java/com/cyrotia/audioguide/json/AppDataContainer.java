/*
 * Gson-shaped holders for the two content files, a hotel's and a city's, which JsonRequestHelper
 * reads, plus the container AppData holds. The container's hotelInfoDoc and media maps are copied
 * out of the two files each time they are read. Field names must match the JSON's keys, since Gson
 * maps fields by name.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.RegionLocation;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.List;
import java.util.Map;

import offers.Offer;

/**
 * The content the app shows: the loaded hotel's and its city's, as the content server gives them.
 */
public final class AppDataContainer {
    // The hotel's content; null until it is loaded, and again when the hotel changes
    public HotelDAO hotelDAO;
    /**
     * Set to hotelDAO.info on each read; dropping hotelDAO for a new hotel leaves this as it was
     * until the new hotel's file is read.
     */
    public HotelInfoDoc hotelInfoDoc;
    // The media host's folder of each image, by image file name
    public Map<String, String> hotelMediaUrls;
    /**
     * The city file's mediaUrls, set whenever the city's file is read.
     */
    public Map<String, String> cityMediaUrls;
    public CityDAO cityDAO;

    // A hotel's content file
    public static final class HotelDAO {
        public HotelInfoDoc info;
        public List<Node> nodes;
        public List<Node> news;
        /**
         * Image file name to its folder on the media host; downloadImages joins MEDIA_URL, the
         * folder and the name with nothing between them.
         */
        public Map<String, String> mediaUrls;
        // The credit or link shown with an image, by image file name
        public Map<String, String> imageInfos;
        /**
         * Also written into the search database each time the file is read.
         */
        public List<Poi> pois;
        public List<Offer> offers;
    }

    public static final class HotelInfoDoc {
        public String id;
        public String name;
        public String cityId;
        public String welcomeHtml;
        public String moreInfoText;
        public String moreInfoLink;
        public String web;
        public String mapNodeImage;
        // The picture behind the hotel's pages
        public String backgroundImage;
        public int viewMode;
        // The area in which the user is taken to be at the hotel
        public RegionLocation region;
    }

    // A city's content file
    public static final class CityDAO {
        public String id;
        public String name;
        public Map<String, String> mediaUrls;
        public Map<String, String> imageInfos;
        public List<Poi> pois;
        public List<Offer> offers;
        // The tags of the city's POIs, which the map filters by
        public List<PoiTagIndex> tags;
        // The link under the city's POI grid, and its text
        public String moreInfoText;
        public String moreInfoLink;

        public String getMoreInfoLink() {
            return moreInfoLink;
        }
    }
}
