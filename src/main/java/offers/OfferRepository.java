/*
 * Each getInstance call rebuilds the static offers list from the current content, hotel offers
 * first and then city offers, skipping missing parts, and returns the one shared instance.
 * findById searches that list. addOffersNode keeps a list of nodes without duplicates.
 */
package offers;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers of the loaded content (the hotel's and its city's), as of the last getInstance(); and
 * the offers nodes that an offer's tap marked.
 */
public final class OfferRepository {
    private static final OfferRepository instance = new OfferRepository();
    public static List<Offer> offers = new ArrayList<>();
    public final List<Node> offersNodes = new ArrayList<>();

    public static OfferRepository getInstance() {
        List<Offer> loaded = new ArrayList<>();
        AppDataContainer data = AppData.getInstance().getContainer();
        if (data != null && data.hotelDAO != null && data.hotelDAO.offers != null) {
            loaded.addAll(data.hotelDAO.offers);
        }
        if (data != null && data.cityDAO != null && data.cityDAO.offers != null) {
            loaded.addAll(data.cityDAO.offers);
        }
        // The list is replaced, not cleared, so a reference taken before this call still holds the
        // old offers.
        offers = loaded;
        return instance;
    }

    public Offer findById(String id) {
        for (Offer offer : offers) {
            // The first offer with a matching id wins.
            if (offer.id.equals(id)) {
                return offer;
            }
        }
        return null;
    }

    public void addOffersNode(Node node) {
        if (!offersNodes.contains(node)) {
            offersNodes.add(node);
        }
    }
}
