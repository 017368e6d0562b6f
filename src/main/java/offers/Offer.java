/*
 * A plain data object for an offer. Its fields are public and mutable, and actions starts empty.
 * getPoiIds turns a null poiIds into an immutable empty list, so callers can loop without a null
 * check.
 */
package offers;

import com.cyrotia.model.ads.AdsAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A business's special offer ("SPE") or banner ("BNR"), bound to its POI (poiId) or to several
 * (poiIds), with the coupons it gives (actions).
 */
public final class Offer {
    public String id;
    public String type;
    // "" for an offer bound to several POIs
    public String poiId = "";
    public List<String> poiIds;
    public String title;
    public String image;
    // How the offers' grid shows it
    public int viewType;
    public List<AdsAction> actions = new ArrayList<>();

    public List<String> getPoiIds() {
        return poiIds == null ? Collections.emptyList() : poiIds;
    }
}
