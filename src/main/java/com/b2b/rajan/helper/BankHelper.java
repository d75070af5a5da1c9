/*
 * Caches a map from bank name to its detail lines in one SQLite table, one row per bank with the
 * lines joined by newlines. saveBanks wipes the table and writes the map; getBanks reads every row
 * back into an insertion-ordered map, splitting on the same separator. Both methods are
 * synchronized on the helper, so a save and a read on one instance can't interleave.
 */
package com.b2b.rajan.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The last bank list the portal sent, kept so BankActivity can show it before the new answer
 * comes. A bank is its name and its detail lines, in the portal's order.
 */
public class BankHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "bank_list_db";
    private static final String TABLE_BANKS = "banks";

    private static final String KEY_NAME = "name";
    private static final String KEY_DETAILS = "details";

    public BankHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BANKS + "(" + KEY_NAME + " TEXT," + KEY_DETAILS + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the cached list; the next save refills it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANKS);
        onCreate(db);
    }

    /** Replaces the stored list with this one. */
    public synchronized void saveBanks(Map<String, List<String>> banks) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clearing first is what makes this a replace, so an empty map leaves the table empty.
        db.delete(TABLE_BANKS, null, null);
        for (Map.Entry<String, List<String>> bank : banks.entrySet()) {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, bank.getKey());
            // A detail line that itself holds a newline comes back from getBanks as two lines.
            values.put(KEY_DETAILS, TextUtils.join("\n", bank.getValue()));
            db.insert(TABLE_BANKS, null, values);
        }
        db.close();
    }

    public synchronized Map<String, List<String>> getBanks() {
        // LinkedHashMap keeps rows in the order the cursor returns them; a repeated name keeps its
        // first position but takes the last row's lines.
        Map<String, List<String>> banks = new LinkedHashMap<String, List<String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_BANKS, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            banks.put(cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                    Arrays.asList(cursor.getString(cursor.getColumnIndex(KEY_DETAILS)).split("\n")));
        }
        cursor.close();
        db.close();
        return banks;
    }
}
