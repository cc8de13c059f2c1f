/*
 * Opens or creates the SQLite database of scan history, with one row per scan holding its text,
 * barcode format and a numeric timestamp. The package-visible table and column names are shared
 * with the export query and the tests that insert rows.
 */
package com.calderel.qrbarcodescanner.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "barcode_scanner_history.db";
    static final String TABLE_NAME = "history";
    static final String TEXT_COL = "text";
    static final String FORMAT_COL = "format";
    static final String TIMESTAMP_COL = "timestamp";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Because id is an INTEGER PRIMARY KEY, it aliases the rowid, so inserts that leave id out
        // get a value assigned automatically.
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, "
                + TEXT_COL + " TEXT, " + FORMAT_COL + " TEXT, " + TIMESTAMP_COL + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
