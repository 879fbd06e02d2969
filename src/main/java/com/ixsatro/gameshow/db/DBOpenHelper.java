package com.ixsatro.gameshow.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database, shared by one instance. It holds the home page cache table HomeRecommend;
 * _id is needed by HomeCursorAdapter (a CursorAdapter).
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "gameshow.db";
    private static final int DB_VERSION = 1;

    private static DBOpenHelper sInstance;

    public static synchronized DBOpenHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBOpenHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + HomeRecommend.TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + HomeRecommend.RECOMMEND_TYPE + " TEXT, "
                + HomeRecommend.RECOMMEND_SORT + " INTEGER, "
                + HomeRecommend.RECOMMEND_DATA + " TEXT)");
    }

    /**
     * The table is only a cache, so an upgrade starts it afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + HomeRecommend.TABLE_NAME);
        onCreate(db);
    }
}
