/*
 * Takes every POI from AppData and counts each one's comments with fetchComments on a single
 * worker thread, then lists names and counts once all requests are done. A tap opens that POI's
 * comments screen, and a long tap asks for text in a plain AlertDialog. Sending posts with
 * postComment and starts PoiCommentPoller, which hands the server's comment to addComment.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hotel's and its city's POIs with the number of the guests' comments on each: a tap opens a
 * POI's comments, a long tap comments on it; the new comment is counted once the server took it
 * (PoiCommentPoller).
 */
public class HotelInfoPOIGridActivity extends AGActionBarActivity {
    public final List<Poi> pois = new ArrayList<>();
    /**
     * Keyed by POI id. It is filled on the worker thread and read by show only after that loop
     * ends, and afterwards changed by addComment.
     */
    public final Map<String, Integer> counts = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_poi_grid);
        setTitle(getIntent().getStringExtra("activityTitle"));
        pois.addAll(AppData.getInstance().getAllPois());
        ListView list = findViewById(R.id.poiCommentsList);
        // The row position indexes pois directly, which works because show writes one line per POI
        // in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, HotelInfoPOICommentsGridActivity.class).putExtra("poiId", pois.get(position).id)
                        .putExtra("activityTitle", pois.get(position).name)));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            askComment(pois.get(position));
            // Returning true consumes the long tap, so no click follows it.
            return true;
        });
        new Thread(() -> {
            for (Poi poi : pois) {
                // The requests run one after another. A POI whose request fails counts 0, because
                // fetchComments then returns an empty list.
                counts.put(poi.id, HotelInfoPOICommentsGridActivity.fetchComments(poi.id).size());
            }
            runOnUiThread(this::show);
        }).start();
    }

    private void show() {
        List<String> lines = new ArrayList<>();
        for (Poi poi : pois) {
            // getOrDefault shows 0 for any POI that has no count yet.
            lines.add(getString(R.string.poi_comments, poi.name, counts.getOrDefault(poi.id, 0)));
        }
        ((ListView) findViewById(R.id.poiCommentsList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    private void askComment(Poi poi) {
        EditText text = new EditText(this);
        new AlertDialog.Builder(this).setTitle(poi.name).setView(text)
                .setPositiveButton(R.string.send, (d, which) -> send(poi, text.getText().toString().trim())).show();
    }

    private void send(Poi poi, String text) {
        // Text that is empty after trimming posts nothing and starts no poller.
        if (text.isEmpty()) {
            return;
        }
        new Thread(() -> AppData.getInstance().setJustMadeComment(HotelInfoPOICommentsGridActivity.postComment(poi.id, text))).start();
        new Thread(new PoiCommentPoller(this)).start();
    }

    // The comment just made counts on its POI's row
    public void addComment(Comment comment) {
        AppData.getInstance().setJustMadeComment(null);
        // The count is keyed by the comment's poiId, so a POI with no count starts at 1;
        // otherwise, for example, 4 becomes 5.
        counts.put(comment.poiId, counts.getOrDefault(comment.poiId, 0) + 1);
        show();
    }
}
