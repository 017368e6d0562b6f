/*
 * A screen-side wrapper around a content Poi. The constructor copies the POI's location into the
 * mutable position field and builds a Node from the POI's id. The getters read through to the Poi,
 * return empty lists where its lists are null, and fall back to other fields for the description
 * and pictures. poi and source are the same object.
 */
package map;

import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A POI as the screens show it (grid card, page, map marker); the content's POI is its poi (also
 * named source).
 */
public class PoiItem {
    public final Poi poi;
    public final Poi source;
    /**
     * Starts as the POI's location but can be reassigned. DistanceHelper measures from this field,
     * while hasLocation checks the POI's own location.
     */
    public LatLng position;
    // The POI as a node of the guide (its id is the POI's)
    public final Node node;

    public PoiItem(Poi poi) {
        this.poi = poi;
        this.source = poi;
        this.position = poi.location;
        this.node = new Node(poi.id, "POI");
    }

    // Text trimmed of the white space around it
    public static CharSequence trimText(CharSequence text) {
        // Moves both ends inward past whitespace and returns the span between them. For example, "
        // ab " gives "ab"; empty or all-blank text gives an empty sequence.
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    public String getId() {
        return poi.id;
    }

    public String getName() {
        return poi.name;
    }

    public String getTitle() {
        return poi.name;
    }

    public String getDescription() {
        return poi.description != null ? poi.description : poi.name;
    }

    public String getDescriptionHtml() {
        return poi.descriptionHtml;
    }

    public String getLongDescriptionHtml() {
        return poi.longDescriptionHtml;
    }

    public String getInfo() {
        return poi.info;
    }

    public int getType() {
        return poi.type;
    }

    public Contact getContact() {
        return poi.contact;
    }

    public Contact getDetails() {
        return poi.contact;
    }

    public Poi.Partner getPartner() {
        return poi.partner;
    }

    public Poi.Address getAddress() {
        return poi.address;
    }

    public boolean hasLocation() {
        return poi.location != null;
    }

    public PoiViewType getViewType() {
        return poi.viewType;
    }

    public List<String> getAudioFiles() {
        // A POI without files gets an immutable empty list. Otherwise the POI's own list is
        // returned, so changes to it reach the POI.
        return poi.audioFiles == null ? Collections.emptyList() : poi.audioFiles;
    }

    public List<String> getIcons() {
        return poi.icons == null ? Collections.emptyList() : poi.icons;
    }

    public List<VideoFile> getVideos() {
        return poi.videos == null ? Collections.emptyList() : poi.videos;
    }

    // The file name of the POI's main picture
    public String getImageName() {
        // Each picture entry is an array whose third element is the file name. A null or shorter
        // array gives null.
        return poi.mainPhotos == null || poi.mainPhotos.length < 3 ? null : poi.mainPhotos[2];
    }

    // The file names of the POI's pictures: its images, else its main picture
    public List<String> getImageNames() {
        List<String> names = new ArrayList<>();
        // Once images is set, even to an empty array, the main picture is not used, so the result
        // can be empty.
        if (poi.images != null) {
            for (String[] image : poi.images) {
                names.add(image[2]);
            }
        } else if (getImageName() != null) {
            names.add(getImageName());
        }
        return names;
    }
}
