/*
 * Keeps the user's details (id, username, name, type and password) as text columns of one SQLite
 * table. newUser appends a row, getAllUsers reads back every row and deleteUsers empties the
 * table, and each opens and closes the database itself. Nothing limits the table to one row, so it
 * holds a single user only if deleteUsers runs before each newUser.
 */
package com.b2b.rajan.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.rajan.Model.UserDetails;

import java.util.ArrayList;

/**
 * The signed-in user, one row written at login.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "user_details";
    private static final String TABLE_USER = "user";

    private static final String KEY_ID = "id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PASSWORD = "password";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID + " TEXT," + KEY_USERNAME + " TEXT," + KEY_NAME + " TEXT,"
                + KEY_TYPE + " TEXT," + KEY_PASSWORD + " TEXT" + ")";
        db.execSQL(CREATE_USER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the stored user, so the table stays empty until the next newUser.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    public void newUser(UserDetails userDetails) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, userDetails.getId());
        values.put(KEY_USERNAME, userDetails.getUsername());
        values.put(KEY_NAME, userDetails.getName());
        values.put(KEY_TYPE, userDetails.getType());
        values.put(KEY_PASSWORD, userDetails.getPassword());

        // Appends the row; an earlier row is not replaced.
        db.insert(TABLE_USER, null, values);
        db.close();
    }

    public ArrayList<UserDetails> getAllUsers() {
        ArrayList<UserDetails> users = new ArrayList<UserDetails>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_USER, null, null, null, null, null, null);
        // An empty table gives an empty list, so a caller reading the first user has to check for
        // that.
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by name, in the same order newUser wrote them: id, username,
                // name, type, password.
                users.add(new UserDetails(
                        cursor.getString(cursor.getColumnIndex(KEY_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_USERNAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_TYPE)),
                        cursor.getString(cursor.getColumnIndex(KEY_PASSWORD))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return users;
    }

    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause removes every row.
        db.delete(TABLE_USER, null, null);
        db.close();
    }
}
