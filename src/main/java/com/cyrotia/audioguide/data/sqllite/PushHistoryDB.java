/*
 * Counts, per push and link, how often the link was opened, in one SQLite table keyed by the pair.
 * A single lazily made instance on the application context holds the database.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.AGApplication;

/**
 * The history of the pushes: how often each link of a push's page was opened.
 */
public final class PushHistoryDB extends SQLiteOpenHelper {
    private static PushHistoryDB instance;

    private PushHistoryDB() {
        super(AGApplication.context, "push_history.db", null, 1);
    }

    public static synchronized PushHistoryDB getInstance() {
        if (instance == null) {
            instance = new PushHistoryDB();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE external_link_counter (push_id TEXT NOT NULL, url TEXT NOT NULL,"
                + " counter INTEGER NOT NULL, PRIMARY KEY (push_id, url))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Counts one more opening of the link from the push
    public synchronized void insertOrUpdateExternalLinkCounter(String pushId, String url) {
        // Synchronized on the instance, so two openings through this method can't interleave their
        // insert and update.
        SQLiteDatabase db = getWritableDatabase();
        Object[] key = {pushId, url};
        // The ignored insert makes sure a row exists with counter 0, so the update always finds
        // one: a first opening ends at 1, a second at 2.
        db.execSQL("INSERT OR IGNORE INTO external_link_counter VALUES (?, ?, 0)", key);
        db.execSQL("UPDATE external_link_counter SET counter = counter + 1 WHERE push_id = ? AND url = ?", key);
    }
}
