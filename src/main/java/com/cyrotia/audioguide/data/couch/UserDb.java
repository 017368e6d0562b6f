/*
 * Keeps a device-local SQLite store of the user's position track and per-question ratings, opened
 * once per process through getInstance. saveTracker appends one row per position, saveEstimation
 * keeps one rating per object and question, and getObjectEstimation reads the ratings back as a
 * map.
 */
package com.cyrotia.audioguide.data.couch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's own data on the device: the track of the positions and the ratings given.
 */
public final class UserDb extends SQLiteOpenHelper {
    private static UserDb instance;

    private UserDb(Context context) {
        super(context, "user.db", null, 1);
    }

    public static synchronized UserDb getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from tying itself to an
            // activity.
            instance = new UserDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tracker (time INTEGER, lat REAL, lng REAL, altitude REAL, accuracy REAL,"
                + " speed REAL, bearing REAL, gps INTEGER)");
        // The composite key lets saveEstimation overwrite an earlier rating for the same object
        // and question.
        db.execSQL("CREATE TABLE estimation (object_id TEXT, question TEXT, rating TEXT,"
                + " PRIMARY KEY (object_id, question))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // A moment as UTC milliseconds
    public static long getDateInUTC(Date date) {
        // Date.getTime is already milliseconds since the epoch in UTC, whatever the device's time
        // zone.
        return date.getTime();
    }

    // Stores one point of the user's track
    public void saveTracker(long time, double lat, double lng, Double altitude, Float accuracy, Float speed,
                            Float bearing, boolean gps) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("lat", lat);
        values.put("lng", lng);
        // A null altitude, accuracy, speed or bearing is stored as SQL NULL.
        values.put("altitude", altitude);
        values.put("accuracy", accuracy);
        values.put("speed", speed);
        values.put("bearing", bearing);
        // Stored as 1 or 0, because SQLite has no boolean type.
        values.put("gps", gps ? 1 : 0);
        getWritableDatabase().insert("tracker", null, values);
    }

    // Keeps the user's rating of the object for the question
    public void saveEstimation(String objectId, String question, String rating) {
        // INSERT OR REPLACE works on the primary key: rating the same question twice keeps only
        // the latest value.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO estimation VALUES (?, ?, ?)",
                new Object[]{objectId, question, rating});
    }

    // The user's ratings of the object, or null when there are none
    public ObjectEstimation getObjectEstimation(String objectId) {
        Map<String, String> ratings = new HashMap<>();
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT question, rating FROM estimation WHERE object_id = ?", new String[]{objectId})) {
            while (cursor.moveToNext()) {
                ratings.put(cursor.getString(0), cursor.getString(1));
            }
        }
        // For example, the rows (q1, 4) and (q2, 5) give {q1=4, q2=5}; no rows give null, not an
        // empty estimation.
        return ratings.isEmpty() ? null : new ObjectEstimation(ratings);
    }
}
