/*
 * Reads every saved scan, newest first, and joins the scans into CSV text with one line per scan.
 * Each line holds the text, format and timestamp, and every field is wrapped in double quotes.
 */
package com.calderel.qrbarcodescanner.history;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public final class HistoryManager {

    /**
     * The cursor is read by position, so this order is the field order in each line.
     */
    private static final String[] EXPORT_COL_PROJECTION = {
            DBHelper.TEXT_COL, DBHelper.FORMAT_COL, DBHelper.TIMESTAMP_COL};

    private final Activity mActivity;

    public HistoryManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 把历史记录生成CSV文本，每条扫描一行，最新的在前
     *
     * @return CSV文本，没有历史记录时返回null
     */
    public CharSequence buildHistory() {
        // The helper and the cursor are both closed on return; the returned builder holds its own
        // copy of the text.
        try (SQLiteOpenHelper helper = new DBHelper(mActivity);
             Cursor cursor = helper.getReadableDatabase().query(DBHelper.TABLE_NAME, EXPORT_COL_PROJECTION,
                     null, null, null, null, DBHelper.TIMESTAMP_COL + " DESC")) {
            // An empty table gives null rather than an empty string.
            if (!cursor.moveToFirst()) {
                return null;
            }
            StringBuilder historyText = new StringBuilder();
            do {
                // For example, the row (b, QR_CODE, 2) becomes "b","QR_CODE","2" followed by a
                // newline.
                for (int col = 0; col < EXPORT_COL_PROJECTION.length; col++) {
                    if (col > 0) {
                        historyText.append(',');
                    }
                    // For the INTEGER timestamp column, getString gives its decimal text, so 3
                    // becomes "3".
                    historyText.append(massageHistoryField(cursor.getString(col)));
                }
                historyText.append('\n');
            } while (cursor.moveToNext());
            return historyText;
        }
    }

    private static String massageHistoryField(String value) {
        // Inner quotes are doubled, and null becomes an empty quoted field; for example, say "hi",
        // bye becomes "say ""hi"", bye", and the comma stays inside the quotes.
        return '"' + (null == value ? "" : value.replace("\"", "\"\"")) + '"';
    }
}
