package com.cyrotia.mtg.model.mobile.contact;

/**
 * How to reach a POI.
 */
public final class Contact {
    private String phone;
    private String email;
    private String web;
    private String address;
    // The partner hotel the POI stands for, which the guest can load, and its city
    private String partnerId;
    private String partnerCityId;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getAddress() {
        return address;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPartnerCityId() {
        return partnerCityId;
    }
}
