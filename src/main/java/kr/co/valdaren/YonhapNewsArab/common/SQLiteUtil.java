/*
 * One shared helper for app.db, whose notification table keeps a read flag per row. getInstance
 * creates it lazily. singletonOpen must run before updateReadNotification or singletonClose, since
 * mDatabase stays null until then.
 */
package kr.co.valdaren.YonhapNewsArab.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteUtil extends SQLiteOpenHelper {
    static SQLiteUtil sInstance;
    SQLiteDatabase mDatabase;

    SQLiteUtil(Context context) {
        super(context, "app.db", null, 1);
    }

    public static synchronized SQLiteUtil getInstance(Context context) {
        // Keeping the application context stops the singleton from holding an activity alive.
        if (sInstance == null) sInstance = new SQLiteUtil(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // is_read defaults to 0, so a row inserted without it counts as unread.
        db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY, is_read INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void singletonOpen() {
        mDatabase = getWritableDatabase();
    }

    public void singletonClose() {
        mDatabase.close();
    }

    public void updateReadNotification() {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // With a null where clause, every row becomes read.
        mDatabase.update("notification", values, null, null);
    }
}
