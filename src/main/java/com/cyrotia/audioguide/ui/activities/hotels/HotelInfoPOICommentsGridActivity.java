/*
 * Loads a POI's comments on a worker thread and replaces the list on the UI thread. onSendComment
 * posts a comment on one thread and starts JustMadeCommentPoller on another. The post leaves its
 * result in AppData's just-made slot, and the poller reads it from there. addComment empties that
 * slot and puts the comment on top without a reload. HotelInfoPOIGridActivity also uses
 * fetchComments and postComment.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prefs.PreferencesManager;

/**
 * The guests' comments on a POI (extra poiId), newest first; the user's own is posted to the
 * server and appears once the server took it (JustMadeCommentPoller).
 */
public class HotelInfoPOICommentsGridActivity extends AGActionBarActivity {
    static final String COMMENTS_URL = "https://guide.example/rest/comments/";
    // A list older than this is loaded anew when a comment comes, so that others' show too
    static final long FRESH_MS = 60000;
    private static final Gson gson = new Gson();
    /**
     * Reset on the UI thread each time a reload's result is applied.
     */
    public Date loadDate = new Date();
    public volatile boolean reloadPending;
    public final List<Comment> comments = new ArrayList<>();
    private String poiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_poi_comments_grid);
        setTitle(getIntent().getStringExtra("activityTitle"));
        poiId = getIntent().getStringExtra("poiId");
        reload();
    }

    // Loads the POI's comments anew
    public void reload() {
        // The flag is cleared before the fetch starts, so a mark set during the fetch is kept.
        reloadPending = false;
        new Thread(() -> {
            List<Comment> loaded = fetchComments(poiId);
            // The list changes only on the UI thread, where the adapter reads it.
            runOnUiThread(() -> {
                loadDate = new Date();
                comments.clear();
                comments.addAll(loaded);
                show();
            });
        }).start();
    }

    public boolean shouldReload(long loadDateInUtc) {
        // For example, a list loaded 61 000 ms ago is stale, while one loaded exactly 60 000 ms
        // ago is not.
        return System.currentTimeMillis() - loadDateInUtc > FRESH_MS;
    }

    public void addComment(Comment comment) {
        // The shared slot is emptied so the same comment is not picked up again.
        AppData.getInstance().setJustMadeComment(null);
        // Index 0 keeps the list newest first without a reload.
        comments.add(0, comment);
        show();
    }

    private void show() {
        List<String> lines = new ArrayList<>();
        for (Comment comment : comments) {
            lines.add(comment.author + ": " + comment.text);
        }
        ((ListView) findViewById(R.id.commentsList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    public void onSendComment(View view) {
        EditText edit = findViewById(R.id.commentEdit);
        String text = edit.getText().toString().trim();
        // Blank or whitespace-only text sends nothing and leaves the field as it is.
        if (text.isEmpty()) {
            return;
        }
        edit.setText("");
        // The post and the poller run as separate threads with no order between them; the AppData
        // slot is their only link.
        new Thread(() -> AppData.getInstance().setJustMadeComment(postComment(poiId, text))).start();
        new Thread(new JustMadeCommentPoller(this)).start();
    }

    // The POI's comments on the server, newest first
    @SuppressWarnings("unchecked")
    static List<Comment> fetchComments(String poiId) {
        List<Comment> found = new ArrayList<>();
        ResponseData answer = HttpRequestHelper.sendGetRequestInOwnThread(COMMENTS_URL + poiId);
        // Any code other than 200 gives an empty list.
        if (answer.getCode() == 200) {
            for (Object comment : (List<Object>) answer.getBody().get("comments")) {
                // Each body map is turned back into JSON and mapped onto Comment by Gson, which
                // matches fields by name.
                found.add(gson.fromJson(gson.toJsonTree(comment), Comment.class));
            }
        }
        return found;
    }

    // Posts the user's comment, signed with the hotel name's guest; the server's copy, or an "error" one
    static Comment postComment(String poiId, String text) {
        Map<String, Object> comment = new HashMap<>();
        // For example, hotel name Seeblick gives the author "Seeblick guest".
        comment.put("author", PreferencesManager.instance.getHotelName() + " guest");
        comment.put("text", text);
        // The token is set on HttpRequestHelper before the request is sent.
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        ResponseHolder answer = HttpRequestHelper.sendHttpRequest(COMMENTS_URL + poiId, comment, ResponseData.class);
        // A non-null response code on the holder means failure, and the result is a Comment built
        // from "error" in place of the server's copy.
        if (answer.getResponseCode() != null) {
            return new Comment("error");
        }
        return gson.fromJson(gson.toJsonTree(((ResponseData) answer.getResponse()).getBody()), Comment.class);
    }
}
