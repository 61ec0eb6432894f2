/*
 * Process-wide holder of one SQLiteOpenHelper for the search-history database; the table is
 * created when a new database file is first opened.
 */
package com.pd.td.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Holds the search-history database: table searchhistory(searchstring, timesearched). */
public final class SearchHistoryManager {
    private static SearchHistoryManager instance;
    public final SQLiteOpenHelper dbHelper;

    private SearchHistoryManager(Context context) {
        // Version 1 with an empty onUpgrade, so the schema only ever comes from onCreate.
        dbHelper = new SQLiteOpenHelper(context, "searchhistory.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS searchhistory (searchstring TEXT NOT NULL, timesearched LONG NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized and keeps only the application context, so concurrent first calls share one
     * helper and no Activity is retained.
     */
    public static synchronized SearchHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryManager(context.getApplicationContext());
        }
        return instance;
    }
}
