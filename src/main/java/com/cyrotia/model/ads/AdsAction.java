package com.cyrotia.model.ads;

/**
 * What an offer gives the guest: a coupon, with its title and the code the business takes.
 */
public final class AdsAction {
    public String id;
    public String title;
    public String code;

    public String getId() {
        return id;
    }
}
