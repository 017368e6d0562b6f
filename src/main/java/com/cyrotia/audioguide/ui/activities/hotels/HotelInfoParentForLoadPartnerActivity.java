/*
 * Loads a partner hotel by id in two steps: PartnerLoader.find fetches the city's hotel list over
 * HTTP and picks the hotel whose id matches, and PartnerLoader.store makes it the current hotel
 * and writes its entry in the partners' history. load runs find on a background thread, then hops
 * to the UI thread for store, the toast and the screen change. Subclasses set partnerCityId before
 * calling load, because load reads it once at call time.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.List;
import java.util.Map;

import app.callbacks.HotelMainActivity;
import app.prefs.PreferencesManager;

/**
 * The base of the screens that load a partner (a hotel) from a link or a QR code: the hotel
 * becomes the app's hotel, joins the partners' history, and its content loads.
 */
public class HotelInfoParentForLoadPartnerActivity extends HotelMainActivity {
    // The city of the partner to load
    public String partnerCityId;

    // Finds the partner among its city's hotels and makes it the app's hotel
    public static final class PartnerLoader {
        // The partner's data, or null when the city has no such hotel or the server can't be reached
        @SuppressWarnings("unchecked")
        public Map<String, Object> find(String cityId, String hotelId) {
            ResponseData answer = HttpRequestHelper.sendGetRequestInOwnThread(HotelInfoHotelAndCityEnterActivity.HOTELS_URL + cityId);
            // Any status other than 200, an error or a redirect alike, is treated as "not found",
            // the same as a missing hotel.
            if (answer.getCode() != 200) {
                return null;
            }
            // Ids are compared with equals on the stored object, so a hotel whose id is held as
            // something other than a String never matches, and the method falls through to null.
            for (Map<String, Object> hotel : (List<Map<String, Object>>) answer.getBody().get("hotels")) {
                if (hotelId.equals(hotel.get("id"))) {
                    return hotel;
                }
            }
            return null;
        }

        public void store(Map<String, Object> hotel, QRData data) {
            String hotelId = (String) hotel.get("id");
            String cityId = (String) hotel.get("cityId");
            // A scanned code takes precedence over the hotel's own password, and the chosen value
            // fills both password slots of the history entry.
            String password = data.code != null ? data.code : (String) hotel.get("password");
            HotelInfoHotelAndCityEnterActivity.keepHotel(hotel, cityId, password);
            // password, name, hotel password, language, load time, city, country, image quality and type
            Map<String, String> partners = PreferencesManager.instance.getStringMap("partnersData");
            // The entry is nine fields joined by "@@". The history screen reads field 1 as the
            // name, sorts by field 4, the load time in milliseconds, and passes on field 5, the
            // city.
            partners.put(hotelId, password + "@@" + hotel.get("name") + "@@" + password + "@@" + hotel.get("language")
                    + "@@" + System.currentTimeMillis() + "@@" + cityId + "@@ch@@halfpage@@cover");
            PreferencesManager.instance.putStringMap(partners, "partnersData");
            // Loading a partner again takes it off the removed list, so the history screen shows
            // it once more.
            Map<String, String> removed = PreferencesManager.instance.getStringMap("removedPartners");
            removed.remove(hotelId);
            PreferencesManager.instance.putStringMap(removed, "removedPartners");
        }
    }

    /**
     * Loads the partner in the background, then opens the hotel's entry: it downloads the content
     * at once when the user confirmed a scanned partner, else it asks how to load it.
     */
    public void load(PartnerLoader loader, QRData data, String source) {
        // The flag counts only together with source "scan". For example, source "link" with the
        // flag set gives false. The flag is cleared on the next line in every case, so it applies
        // to this one load only.
        boolean confirmed = "scan".equals(source) && AppData.getInstance().getSkipAskingAfterScan();
        AppData.getInstance().setSkipAskingAfterScan(false);
        // This is copied into a local so the background thread uses the city in effect when load
        // was called, even if the field changes later.
        String cityId = partnerCityId;
        new Thread(() -> {
            Map<String, Object> hotel = loader.find(cityId, data.hotelId);
            // find's result goes back to the UI thread, where the toast, the preference writes and
            // the activity start run.
            runOnUiThread(() -> {
                if (hotel == null) {
                    showToast(getString(R.string.partner_not_found));
                    return;
                }
                loader.store(hotel, data);
                // NEW_TASK together with CLEAR_TASK starts the entry screen in a fresh task, so
                // Back does not return to the loading screens. Both auto-start extras carry the
                // same confirmed value.
                Intent entry = new Intent(this, HotelInfoHotelAndCityEnterActivity.class)
                        .putExtra("cityId", cityId)
                        .putExtra("hotelContentAutoStart", confirmed)
                        .putExtra("startGetFullCouchJson", confirmed)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(entry);
                finish();
            });
        }).start();
    }
}
