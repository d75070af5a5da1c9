/*
 * Holds the operator list in SQLite, one row per operator with an id, a type, a name and an SMS
 * code. addDetails appends rows, getRowsCount counts them and deleteAll clears them. getProviders
 * reads them back one type at a time, in the order they were inserted. Every method opens and
 * closes the database for its single statement.
 */
package com.b2b.rajan.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.rajan.Model.ServiceProviderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The operators downloaded at login.
 */
public class ServiceProvidersSQL extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "service_providers_db";
    private static final String TABLE_PROVIDERS = "service_providers";

    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_SMSCODE = "smscode";

    public ServiceProvidersSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_PROVIDERS_TABLE = "CREATE TABLE " + TABLE_PROVIDERS + "("
                + KEY_ID + " TEXT," + KEY_TYPE + " TEXT," + KEY_NAME + " TEXT,"
                + KEY_SMSCODE + " TEXT" + ")";
        db.execSQL(CREATE_PROVIDERS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops all operators.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVIDERS);
        onCreate(db);
    }

    public void addDetails(ServiceProviderModel serviceProviderModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, serviceProviderModel.getId());
        values.put(KEY_TYPE, serviceProviderModel.getType());
        values.put(KEY_NAME, serviceProviderModel.getName());
        values.put(KEY_SMSCODE, serviceProviderModel.getSmsCode());

        // No key is declared, so storing the same operator twice keeps both rows.
        db.insert(TABLE_PROVIDERS, null, values);
        db.close();
    }

    public String getRowsCount() {
        String countQuery = "SELECT * FROM " + TABLE_PROVIDERS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        // The count is returned as text, for example "12".
        return String.valueOf(count);
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PROVIDERS, null, null);
        db.close();
    }

    /** The operators of one type ("1" prepaid, "2" postpaid, "3" DTH), its "Select … Operator" row first. */
    public List<ServiceProviderModel> getProviders(String type) {
        List<ServiceProviderModel> providers = new ArrayList<ServiceProviderModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The type is bound as a ? argument, and ordering by SQLite's rowid returns rows in
        // insertion order; that order puts the first stored row of a type at the head of the list.
        Cursor cursor = db.query(TABLE_PROVIDERS, null, KEY_TYPE + " = ?", new String[]{type}, null, null, "rowid");
        while (cursor.moveToNext()) {
            // The model takes its type from the argument, not the column, and for every matched
            // row the two are equal: getProviders("2") yields only rows stored with type "2".
            providers.add(new ServiceProviderModel(cursor.getString(cursor.getColumnIndex(KEY_ID)), type,
                    cursor.getString(cursor.getColumnIndex(KEY_NAME)), cursor.getString(cursor.getColumnIndex(KEY_SMSCODE))));
        }
        cursor.close();
        db.close();
        return providers;
    }
}
