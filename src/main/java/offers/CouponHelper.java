/*
 * Records used coupons as a set of action ids under one preference key. getCoupons filters an
 * offer's actions against that set, isActivated checks it, activate adds to it, and findCoupon
 * searches every loaded offer.
 */
package offers;

import com.cyrotia.model.ads.AdsAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.prefs.PreferencesManager;

/**
 * The coupons of an offer that the guest has not used yet; a coupon used at the business is kept
 * as activated.
 */
public final class CouponHelper {
    static final String ACTIVATED = "activatedCoupons";
    private static final CouponHelper instance = new CouponHelper();

    public static CouponHelper getInstance() {
        return instance;
    }

    public List<AdsAction> getCoupons(Offer offer) {
        List<AdsAction> coupons = new ArrayList<>();
        Set<String> activated = PreferencesManager.instance.getStringSet(ACTIVATED);
        for (AdsAction action : offer.actions) {
            // Activation is recorded by id alone, so an id that appears in two offers is hidden in
            // both.
            if (!activated.contains(action.getId())) {
                coupons.add(action);
            }
        }
        return coupons;
    }

    // The coupon of the loaded offers with this id, used or not
    public AdsAction findCoupon(String id) {
        // Called for its side effect: getInstance reloads OfferRepository.offers from the current
        // content before the search.
        OfferRepository.getInstance();
        for (Offer offer : OfferRepository.offers) {
            for (AdsAction action : offer.actions) {
                if (action.getId().equals(id)) {
                    return action;
                }
            }
        }
        return null;
    }

    public boolean isActivated(String id) {
        return PreferencesManager.instance.getStringSet(ACTIVATED).contains(id);
    }

    public void activate(String id) {
        Set<String> activated = PreferencesManager.instance.getStringSet(ACTIVATED);
        // Adding an id that is already present leaves the set unchanged.
        activated.add(id);
        PreferencesManager.instance.putStringSet(ACTIVATED, activated);
    }
}
