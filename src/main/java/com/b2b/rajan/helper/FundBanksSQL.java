/*
 * Stores fund-request banks as (id, name) rows in SQLite, reusing EBZoneDetails as the row type
 * with its zone name holding the bank name. The id column is the primary key and addDetails
 * replaces on conflict, so the table holds at most one row per id. Every method opens and closes
 * the database itself, and getRowsCount hands back the count as text.
 */
package com.b2b.rajan.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.rajan.Model.EBZoneDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The banks a fund request can name, downloaded at login. A bank is kept once per id: SignIn can
 * ask for the list twice in one login, and the second answer replaces the rows of the first.
 */
public class FundBanksSQL extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "fund_banks_db";
    private static final String TABLE_BANKS = "fund_banks";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    public FundBanksSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_BANKS_TABLE = "CREATE TABLE " + TABLE_BANKS + "("
                + KEY_ID + " TEXT PRIMARY KEY," + KEY_NAME + " TEXT" + ")";
        db.execSQL(CREATE_BANKS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANKS);
        onCreate(db);
    }

    public void addDetails(EBZoneDetails bankDetails) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, bankDetails.getID());
        values.put(KEY_NAME, bankDetails.getZoneName());

        // CONFLICT_REPLACE deletes the row with the same id and inserts the new one: adding ("5",
        // "A") and then ("5", "B") leaves the single row ("5", "B"). A row with a new id is simply
        // added.
        db.insertWithOnConflict(TABLE_BANKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public String getRowsCount() {
        String countQuery = "SELECT * FROM " + TABLE_BANKS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        // Returned as a string, for example "0" for an empty table.
        return String.valueOf(count);
    }

    public List<EBZoneDetails> getAllBanks() {
        List<EBZoneDetails> banks = new ArrayList<EBZoneDetails>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_BANKS, null, null, null, null, null, null);
        // An empty table gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                banks.add(new EBZoneDetails(
                        cursor.getString(cursor.getColumnIndex(KEY_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_NAME))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return banks;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every bank; the table itself stays.
        db.delete(TABLE_BANKS, null, null);
        db.close();
    }
}
