/*
 * Stores ticker messages in a SQLite table where the id counts up and SQLite fills in created_at
 * when a row is inserted. addNotification appends one message, getAllNotificationDetails returns
 * the messages in id order, getRowsCount gives the count as text and deleteAll empties the table.
 * Each method opens and closes the database for its one statement.
 */
package com.b2b.rajan.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.rajan.Model.NotificationModel;

import java.util.ArrayList;

/**
 * The news lines shown in the ticker. The home screens also insert into table "notifications"
 * (columns "notifications" and "created_at") through getWritableDatabase().
 */
public class NotificationsSQL extends SQLiteOpenHelper {

    public static final String TAG = NotificationsSQL.class.getSimpleName();

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "notifications_db";
    private static final String TABLE_NOTIFICATIONS = "notifications";

    private static final String KEY_ID = "id";
    private static final String KEY_NOTIFICATIONS = "notifications";
    private static final String KEY_CREATED_AT = "created_at";

    public NotificationsSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT means ids are never reused, even after deleteAll, so id order stays
        // insertion order.
        String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_NOTIFICATIONS + " TEXT,"
                + KEY_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    // Inserts the message and returns the id of the new row.
    public long addNotification(NotificationModel notificationModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the text is set here; id and created_at come from the column defaults.
        values.put(KEY_NOTIFICATIONS, notificationModel.getNotificationMsg());

        // insert returns -1 when the row could not be written.
        long id = db.insert(TABLE_NOTIFICATIONS, null, values);
        db.close();
        return id;
    }

    public String getRowsCount() {
        String countQuery = "SELECT * FROM " + TABLE_NOTIFICATIONS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return String.valueOf(count);
    }

    public ArrayList<NotificationModel> getAllNotificationDetails() {
        ArrayList<NotificationModel> notificationModels = new ArrayList<NotificationModel>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Ordering by id returns the oldest message first.
        Cursor cursor = db.query(TABLE_NOTIFICATIONS, null, null, null, null, null, KEY_ID);
        if (cursor.moveToFirst()) {
            do {
                // Only the message text is read back; id and created_at stay in the table.
                notificationModels.add(new NotificationModel(
                        cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATIONS))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return notificationModels;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all rows, but AUTOINCREMENT's counter is kept.
        db.delete(TABLE_NOTIFICATIONS, null, null);
        db.close();
    }
}
