/*
 * Caches home-page content in the HomeRecommend SQLite table as rows of type, sort and data, where
 * data is Gson JSON. The sort column is the section key: 0 slides, 1 Commentray, 2 categories, 3
 * top, 4 new, 5 hot and 6 guess-like videos. insertRecommendVideos takes any sort value. Each
 * insert has a matching delete by sort, and readers get cursors over sort 0 or over sorts 1 to 6.
 * Every method fetches the database from the helper into mSQLDB first, and release closes the
 * helper.
 */
package com.ixsatro.gameshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ZaldaTo.common.utils.LogUtils;
import com.google.gson.Gson;
import com.ixsatro.gameshow.model.Commentray;
import com.ixsatro.gameshow.model.HotCategorys;
import com.ixsatro.gameshow.model.IndexAd;
import com.ixsatro.gameshow.model.Video;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommend {

    protected static final String TABLE_NAME = "HomeRecommend";
    public static final String RECOMMEND_TYPE = "type";
    public static final String RECOMMEND_SORT = "sort";
    public static final String RECOMMEND_DATA = "data";

    /**
     * Reassigned at the start of every method, so it holds whichever database the helper returned
     * last.
     */
    private SQLiteDatabase mSQLDB;
    private DBOpenHelper mHelper;

    public HomeRecommend(Context ctx) {
        mHelper = DBOpenHelper.getInstance(ctx);
    }

    /**
     * 插入轮播图数据
     */
    protected void insertSlides(List<IndexAd> indexAds) {
        mSQLDB = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        // The whole list becomes one JSON string stored in one row, and Gson writes a null list as
        // the text null.
        String data = gson.toJson(indexAds);

        values.put(RECOMMEND_TYPE, "Slide");
        // deleteSlide and quaryRecommendSlideCursor find these rows by sort 0.
        values.put(RECOMMEND_SORT, 0);
        values.put(RECOMMEND_DATA, data);
        // An SQLiteException is logged and not rethrown, so the caller gets no sign that the row
        // was not written.
        try {
            mSQLDB.insert(TABLE_NAME, null, values);
        } catch (SQLiteException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
    }

    /**
     * 插入视频解说员数据
     */
    protected void insertCommentrays(List<Commentray> commentrays) {
        mSQLDB = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        String data = gson.toJson(commentrays);

        values.put(RECOMMEND_TYPE, "Commentray");
        // Sort 1 is the section deleteCommentrays clears.
        values.put(RECOMMEND_SORT, 1);
        values.put(RECOMMEND_DATA, data);
        try {
            mSQLDB.insert(TABLE_NAME, null, values);
        } catch (SQLiteException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
    }

    /**
     * 插入推荐热门分类数据
     */
    protected void insertRecommenCategory(List<HotCategorys> hotCategorys) {
        mSQLDB = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        String data = gson.toJson(hotCategorys);

        values.put(RECOMMEND_TYPE, "RecommentCategorys");
        // Sort 2 is the section deleteRecommendCategory clears.
        values.put(RECOMMEND_SORT, 2);
        values.put(RECOMMEND_DATA, data);
        try {
            mSQLDB.insert(TABLE_NAME, null, values);
        } catch (SQLiteException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
    }

    /**
     * 插入首页推荐视频数据
     */
    protected void insertRecommendVideos(List<Video> recommendVideos, int sort) {
        mSQLDB = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        String data = gson.toJson(recommendVideos);

        values.put(RECOMMEND_TYPE, "RecommendVideo");
        // The caller picks the sort, so this can write into any section, even one of the fixed
        // values 0 to 6; deleteRecommendVideos with the same value removes it.
        values.put(RECOMMEND_SORT, sort);
        values.put(RECOMMEND_DATA, data);
        try {
            mSQLDB.insert(TABLE_NAME, null, values);
        } catch (SQLiteException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
    }

    /**
     * 插入首页推荐Top视频数据
     */
    protected void insertRecommendTopVideos(List<Video> recommendVideos) {
        mSQLDB = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        String data = gson.toJson(recommendVideos);

        values.put(RECOMMEND_TYPE, "RecommendTopVideo");
        // Sort 3 is the section deleteRecommendTopVideo clears.
        values.put(RECOMMEND_SORT, 3);
        values.put(RECOMMEND_DATA, data);
        try {
            mSQLDB.insert(TABLE_NAME, null, values);
        } catch (SQLiteException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
    }

    /**
     * 插入首页新增热门视频数据
     */
    protected void insertRecommendNewVideos(List<Video> recommendVideos) {
        mSQLDB = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        String data = gson.toJson(recommendVideos);

        values.put(RECOMMEND_TYPE, "RecommendNewVideo");
        // Sort 4 is the section deleteRecommendNewVideo clears.
        values.put(RECOMMEND_SORT, 4);
        values.put(RECOMMEND_DATA, data);
        try {
            mSQLDB.insert(TABLE_NAME, null, values);
        } catch (SQLiteException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
    }

    /**
     * 插入首页推荐热门视频数据
     */
    protected void insertRecommendHotVideos(List<Video> recommendVideos) {
        mSQLDB = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        String data = gson.toJson(recommendVideos);

        values.put(RECOMMEND_TYPE, "RecommendHotVideo");
        // Sort 5 is the section deleteRecommendHotVideo clears.
        values.put(RECOMMEND_SORT, 5);
        values.put(RECOMMEND_DATA, data);
        try {
            mSQLDB.insert(TABLE_NAME, null, values);
        } catch (SQLiteException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
    }

    /**
     * 插入首页猜你喜欢视频数据
     */
    protected void insertRecommendLikeVideos(List<Video> recommendVideos) {
        mSQLDB = mHelper.getReadableDatabase();
        // Unlike the other inserts, this writes one row per Video: a list of 10 videos gives 10
        // rows with sort 6. An empty list writes nothing, and a null list throws
        // NullPointerException here.
        for(int i = 0; i < recommendVideos.size(); i++){
            Video video = recommendVideos.get(i);
            ContentValues values = new ContentValues();
            Gson gson = new Gson();
            String data = gson.toJson(video);

            values.put(RECOMMEND_TYPE, "RecommendLikeVideo");
            values.put(RECOMMEND_SORT, 6);
            values.put(RECOMMEND_DATA, data);
            try {
                mSQLDB.insert(TABLE_NAME, null, values);
            } catch (SQLiteException e) {
                LogUtils.e(LogUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * Each delete removes every row with its sort, not only the latest insert. Since inserts never
     * replace rows, a section is refreshed by calling delete and then insert.
     */
    protected void deleteSlide() {
        mSQLDB = mHelper.getReadableDatabase();
        mSQLDB.delete(TABLE_NAME, RECOMMEND_SORT + " = ?", new String[]{"0"});
    }

    protected void deleteCommentrays() {
        mSQLDB = mHelper.getReadableDatabase();
        mSQLDB.delete(TABLE_NAME, RECOMMEND_SORT + " = ?", new String[]{"1"});
    }

    protected void deleteRecommendCategory() {
        mSQLDB = mHelper.getReadableDatabase();
        mSQLDB.delete(TABLE_NAME, RECOMMEND_SORT + " = ?", new String[]{"2"});
    }

    protected void deleteRecommendTopVideo() {
        mSQLDB = mHelper.getReadableDatabase();
        mSQLDB.delete(TABLE_NAME, RECOMMEND_SORT + " = ?", new String[]{"3"});
    }

    protected void deleteRecommendNewVideo() {
        mSQLDB = mHelper.getReadableDatabase();
        mSQLDB.delete(TABLE_NAME, RECOMMEND_SORT + " = ?", new String[]{"4"});
    }

    protected void deleteRecommendHotVideo() {
        mSQLDB = mHelper.getReadableDatabase();
        mSQLDB.delete(TABLE_NAME, RECOMMEND_SORT + " = ?", new String[]{"5"});
    }

    protected void deleteRecommendLikeVideo() {
        mSQLDB = mHelper.getReadableDatabase();
        mSQLDB.delete(TABLE_NAME, RECOMMEND_SORT + " = ?", new String[]{"6"});
    }

    protected void deleteRecommendVideos(int pos) {
        mSQLDB = mHelper.getReadableDatabase();
        // pos is bound as text, so 7 becomes "7" and is matched against the sort column.
        mSQLDB.delete(TABLE_NAME, RECOMMEND_SORT + " = ?", new String[]{String.valueOf(pos)});
    }

    protected List<Video> quarySlide() {
        mSQLDB = mHelper.getReadableDatabase();
        List<Video> videos = new ArrayList<Video>();
        Cursor c = null;

        try {
            c = mSQLDB.rawQuery("select * from HomeRecommend", null);
            while (c.moveToNext()) {

            }
        } finally {
            if (c != null)
                c.close();
        }
        return videos;
    }

    /**
     * position is appended as the LIMIT, so 3 returns the first three rows in ascending sort. If
     * the query throws, null is returned and the caller must check for it.
     */
    protected Cursor quaryRecommendCursor(int position) {
        mSQLDB = mHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = mSQLDB.rawQuery("select * from HomeRecommend where sort in ('1','2','3','4','5','6')" +
                    " order by sort ASC limit " + position, null);
        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * Counts the rows with sorts 1 to 6 by taking the size of the full query's cursor. If the
     * query fails, the count stays 0.
     */
    protected int getTotalCount() {
        mSQLDB = mHelper.getReadableDatabase();
        int total = 0;

        try {
            Cursor c = mSQLDB.rawQuery("select * from HomeRecommend where sort in ('1','2','3','4','5','6') " +
                            "order by sort ASC",
                    null);
            total = c.getCount();
            c.close();
        } catch (Exception e) {

        }
        return total;
    }

    /**
     * Returns an open cursor over all rows with sorts 1 to 6 in ascending sort, and the caller
     * must close it.
     */
    protected Cursor quaryRecommendCursor(boolean gsopen, boolean asopen) {

        mSQLDB = mHelper.getReadableDatabase();
        return mSQLDB.rawQuery("select * from HomeRecommend where sort in ('1','2','3','4','5','6')" +
                " order by sort ASC", null);
    }

    /**
     * Returns the slide rows (sort 0) as a cursor the caller must close.
     */
    protected Cursor quaryRecommendSlideCursor() {
        mSQLDB = mHelper.getReadableDatabase();
        return mSQLDB.rawQuery("select * from HomeRecommend where sort = ?", new String[]{"0"});
    }

    /**
     * Reached through RecommendDBManager.closeDb.
     */
    protected void release() {
        if (mHelper != null)
            mHelper.close();
    }
}
