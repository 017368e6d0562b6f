/*
 * Lists the partner hotels stored under "partnersData", leaving out those in "removedPartners",
 * with the newest load first and filtered by a case-insensitive part of the name. The text watcher
 * only stamps lastSearchEditTime. A timer task, given this activity and run every 500 ms, is what
 * the screen has for acting on that stamp later, and searchPartners resets the stamp to 0 each
 * time it runs. shownPartners is the list's backing order, so a tap at position p sends entry p's
 * hotel id and its city (field 5) to the load screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import app.prefs.PreferencesManager;

/**
 * The hotels (partners) loaded before, the last loaded first, searched by name 2 s after the last
 * edit of the search field; a tap loads one again.
 */
public class HotelInfoPartnersHistoryActivity extends AGActionBarActivity {
    // When the search text was last edited (uptime); 0 when no search is pending
    public volatile long lastSearchEditTime;
    public EditText searchField;
    public ListView partnersList;
    // The partners shown, in the list's order: hotel id and its "@@"-joined data
    public final List<Map.Entry<String, String>> shownPartners = new ArrayList<>();
    /**
     * Timer runs its tasks on its own background thread, not the UI thread.
     */
    private final Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_partners_history);
        searchField = findViewById(R.id.partnersSearch);
        partnersList = findViewById(R.id.partnersList);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uptime does not jump with wall-clock changes, so the 2 s delay measured from it
                // stays steady.
                lastSearchEditTime = SystemClock.uptimeMillis();
            }
        });
        // a partner of the history loads again
        partnersList.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, HotelInfoStartPageLoadPartnerActivity.class)
                        .putExtra("partnerIdFromWebLink", shownPartners.get(position).getKey())
                        .putExtra("destinationIdFromWebLink", field(shownPartners.get(position), 5))));
        // The first search runs with an empty field, and every name contains the empty string, so
        // every partner not removed is listed.
        searchPartners(null);
        // The first run comes after 500 ms, then one every 500 ms, until onDestroy cancels the
        // timer.
        timer.schedule(new PartnersHistoryPollTask(this), 500, 500);
    }

    // Lists the partners whose name holds the search text
    public void searchPartners(View view) {
        lastSearchEditTime = 0L;
        // Trimming and lowering with Locale.ROOT make " Inn " match "inn" the same way in every
        // device locale.
        String text = searchField.getText().toString().trim().toLowerCase(Locale.ROOT);
        Map<String, String> removed = PreferencesManager.instance.getStringMap("removedPartners");
        shownPartners.clear();
        for (Map.Entry<String, String> partner : PreferencesManager.instance.getStringMap("partnersData").entrySet()) {
            // A removed partner stays in "partnersData" and is only hidden here.
            if (!removed.containsKey(partner.getKey()) && field(partner, 1).toLowerCase(Locale.ROOT).contains(text)) {
                shownPartners.add(partner);
            }
        }
        // b is compared before a, so the sort is descending: an entry loaded at 2000 comes before
        // one loaded at 1000. parseLong throws if field 4 is not a number.
        shownPartners.sort((a, b) -> Long.compare(Long.parseLong(field(b, 4)), Long.parseLong(field(a, 4))));
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> partner : shownPartners) {
            names.add(field(partner, 1));
        }
        // A new adapter is made on each search, and names are added in shownPartners' order, so
        // list positions map onto entries.
        partnersList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    // Field i of a partner's data: password, name, hotel password, language, load time, city, country...
    static String field(Map.Entry<String, String> partner, int i) {
        // For example, "p@@Inn@@p@@de@@17@@c1" gives field 1 "Inn" and field 5 "c1". An index past
        // the last field throws ArrayIndexOutOfBoundsException, and split drops trailing empty
        // fields.
        return partner.getValue().split("@@")[i];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the periodic task so it no longer runs against the destroyed screen.
        timer.cancel();
    }
}
