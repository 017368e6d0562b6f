/*
 * Stores each POI as its Gson JSON text in one SQLite table keyed by the POI's id, so a later
 * lookup by id returns whole POIs without the content that held them being in memory. One lazily
 * made helper on the application context opens the database. addPois writes a content's POIs in
 * one transaction, and getFromDbsByIds reads them back by id. The schema is version 1 with an
 * empty upgrade step, so the table keeps the layout onCreate gave it.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.mtg.model.mobile.Poi;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The search database: every POI of the contents loaded on this device, by id, so that a POI is
 * found when its content is not the one in memory.
 */
public final class GlobalSearchHelper extends SQLiteOpenHelper {
    private static final Gson gson = new Gson();
    private static GlobalSearchHelper instance;

    private GlobalSearchHelper(Context context) {
        super(context, "search.db", null, 1);
    }

    /**
     * Synchronized so that two first callers on different threads still share one helper.
     */
    private static synchronized GlobalSearchHelper get() {
        if (instance == null) {
            instance = new GlobalSearchHelper(AGApplication.context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE poi (id TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Keeps the content's POIs, replacing those of the same id
    public static void addPois(List<Poi> pois) {
        // A null list writes nothing; an empty one opens and commits an empty transaction.
        if (pois == null) {
            return;
        }
        SQLiteDatabase db = get().getWritableDatabase();
        // one transaction for the content's POIs, not one a POI
        db.beginTransaction();
        try {
            for (Poi poi : pois) {
                ContentValues values = new ContentValues();
                values.put("id", poi.id);
                values.put("json", gson.toJson(poi));
                // REPLACE deletes the stored row of the same id and inserts the new one, so the
                // latest content's copy of a shared POI wins.
                db.insertWithOnConflict("poi", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this mark endTransaction rolls back, so an exception from Gson or the insert
            // leaves none of the list stored.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static List<Poi> getFromDbsByIds(List<String> ids) {
        List<Poi> pois = new ArrayList<>();
        // One placeholder per id, e.g. three ids give "?,?,?", so the ids are bound as arguments
        // rather than written into the SQL.
        String marks = String.join(",", Collections.nCopies(ids.size(), "?"));
        try (Cursor cursor = get().getReadableDatabase().rawQuery(
                "SELECT json FROM poi WHERE id IN (" + marks + ")", ids.toArray(new String[0]))) {
            // Rows come in the table's order, not the ids' order; an unknown id gives no row and a
            // repeated id gives one.
            while (cursor.moveToNext()) {
                pois.add(gson.fromJson(cursor.getString(0), Poi.class));
            }
        }
        return pois;
    }
}
