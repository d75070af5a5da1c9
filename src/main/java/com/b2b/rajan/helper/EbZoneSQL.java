/*
 * Keeps a list of EB zones, each an id and a name, in a SQLite table of two text columns. Each
 * method opens the database, runs one insert, count, read or delete, and closes it again, so calls
 * need no set-up and can come in any order. No key is declared, so adding the same zone twice
 * stores two rows.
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
 * The EB zones downloaded from the server.
 */
public class EbZoneSQL extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "eb_zones_db";
    private static final String TABLE_ZONES = "eb_zones";

    private static final String KEY_ID = "id";
    private static final String KEY_ZONE_NAME = "zone_name";

    public EbZoneSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_ZONES_TABLE = "CREATE TABLE " + TABLE_ZONES + "("
                + KEY_ID + " TEXT," + KEY_ZONE_NAME + " TEXT" + ")";
        db.execSQL(CREATE_ZONES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops every stored zone instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ZONES);
        onCreate(db);
    }

    public void addDetails(EBZoneDetails ebZoneDetails) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, ebZoneDetails.getID());
        values.put(KEY_ZONE_NAME, ebZoneDetails.getZoneName());

        // One call makes one row and one open/close, so a whole list is stored by calling this
        // once per zone.
        db.insert(TABLE_ZONES, null, values);
        db.close();
    }

    // True when at least one zone is stored.
    public boolean checkIsExists() {
        String countQuery = "SELECT * FROM " + TABLE_ZONES;
        SQLiteDatabase db = this.getReadableDatabase();
        // The count comes from fetching every row, not from COUNT(*).
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count > 0;
    }

    public List<EBZoneDetails> getAllEBZones() {
        List<EBZoneDetails> zones = new ArrayList<EBZoneDetails>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_ZONES, null, null, null, null, null, null);
        // moveToFirst is false on an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                // Each row becomes an EBZoneDetails of (id, name), in the cursor's order.
                zones.add(new EBZoneDetails(
                        cursor.getString(cursor.getColumnIndex(KEY_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ZONE_NAME))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return zones;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause deletes every row.
        db.delete(TABLE_ZONES, null, null);
        db.close();
    }
}
