/*
 * Keeps the SDK's local video list in one SQLite table keyed by file path, behind one instance per
 * application whose database access goes through synchronized methods. A recording's row is added
 * by addDataToDb when it starts, with only name and path. updateDbWithRecorded completes it when
 * the recording stops. After that the upload-state writers find the row by videoId through
 * updateById. Rows flagged auto_record 1 whose share_type is -1 or 5 form the prunable set, which
 * getNumWithAutoRecord counts and deleteDataWithEarliest trims oldest first. The database opens
 * lazily, because db() asks the helper for it on every call.
 */
package com.ZaldaTo.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's table of local videos: one row per file path. videoId (file MD5) is empty while a
 * recording runs and is filled when it stops. share_type holds the upload state (ShareType
 * values, -1 never published).
 */
public class SdkDbManager {

	private static final String DB_NAME = "recplay_video.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "video";

	private static final String ID = "_id";
	private static final String VIDEO_ID = "video_id";
	private static final String NAME = "video_name";
	private static final String URL = "video_url";
	private static final String ICON = "video_icon_url";
	private static final String CREATE_TIME = "create_time";
	private static final String DURATION = "duration";
	private static final String SIZE = "size";
	private static final String SHARE_TYPE = "share_type";
	private static final String SHARE_URL = "share_url";
	private static final String TITLE = "title";
	private static final String DESC = "description";
	private static final String CID = "cid";
	private static final String TAG = "tag";
	private static final String TAG_NAME = "tag_name";
	private static final String PROGRESS = "progress";
	private static final String AUTO_RECORD = "auto_record";

	/**
	 * Recordings of the SDK that may be pruned: never published (-1) or already uploaded (5).
	 */
	private static final String PRUNABLE = AUTO_RECORD + "=1 AND " + SHARE_TYPE + " IN (-1,5)";
	/**
	 * Publishing started but not finished: waiting, prepared, started, progress, error, paused.
	 */
	private static final String UNFINISHED = SHARE_TYPE + " IN (1,2,3,4,6,7)";

	/**
	 * Shared instance, replaced by getInstance when the caller's application context differs from
	 * the one it holds.
	 */
	private static SdkDbManager sInstance;
	private final Context mContext;
	private final DbHelper mHelper;
	/**
	 * Keep count set through setAutoRecordNum; the default 0 means no limit, as getAutoRecordNum
	 * shows.
	 */
	private int mAutoRecordNum;

	private SdkDbManager(Context context) {
		mContext = context;
		mHelper = new DbHelper(context);
	}

	/**
	 * One instance per application (a new Application, as in tests, gets its own).
	 */
	public static synchronized SdkDbManager getInstance(Context context) {
		// Compared by identity with the application context, so every Activity of one app maps to
		// the same instance, and a new Application object gets a new helper.
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			// If construction throws, the error is only logged and the previous instance, null on
			// first use, is returned.
			try {
				sInstance = new SdkDbManager(context.getApplicationContext());
			} catch (Exception e) {
				LogUtils.e(LogUtils.getStackTraceString(e));
			}
		}
		return sInstance;
	}

	/**
	 * Opens (or creates) the table; also reopens it after release().
	 */
	public synchronized void initVideoDB(Context context) {
		// Opening the writable database runs DbHelper.onCreate the first time, which builds the
		// table and its video_id index.
		mHelper.getWritableDatabase();
	}

	public synchronized void release() {
		// Closing the helper closes the database; the next db() call opens it again, so later
		// calls still work.
		mHelper.close();
	}

	public void setAutoRecordNum(int num) {
		mAutoRecordNum = num;
	}

	/**
	 * @return how many SDK recordings to keep; 0 or less keeps all
	 */
	public int getAutoRecordNum() {
		// Example: a count of 3 returns 3. A count of 0 or -2 returns Integer.MAX_VALUE, so no
		// realistic number of prunable rows reaches it.
		return mAutoRecordNum > 0 ? mAutoRecordNum : Integer.MAX_VALUE;
	}

	/**
	 * SQLiteOpenHelper keeps the opened database, so after the first open this call returns the
	 * same one.
	 */
	private SQLiteDatabase db() {
		return mHelper.getWritableDatabase();
	}

	public synchronized List<String> getVideoUrls() {
		List<String> list = new ArrayList<String>();
		// Only the path column is read, in _id order, which is insertion order.
		Cursor c = db().query(TABLE, new String[] { URL }, null, null, null, null, ID);
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized void deleteAndUpdateDbByPath(String path) {
		// The path is matched exactly; a path with no row deletes nothing.
		db().delete(TABLE, URL + "=?", new String[] { path });
	}

	public synchronized Video getVideoInfoWithPath(String path) {
		if (path == null) {
			return null;
		}
		// video_url is UNIQUE, so at most one row can match and no ordering is needed.
		return queryOne(URL + "=?", new String[] { path }, null);
	}

	public synchronized Video getVideoInfo(String videoId) {
		if (videoId == null) {
			return null;
		}
		// video_id has no unique constraint, so several rows may match; ordering by _id returns
		// the earliest inserted.
		return queryOne(VIDEO_ID + "=?", new String[] { videoId }, ID);
	}

	/**
	 * @return the newest video, or null when the table is empty
	 */
	public synchronized Video getLastVideo() {
		// Rows with equal create_time fall back to the highest _id, the latest inserted.
		return queryOne(null, null, CREATE_TIME + " DESC, " + ID + " DESC");
	}

	/**
	 * @return every video, newest first
	 */
	public synchronized List<Video> getVideoFromDb() {
		return query(null, null, CREATE_TIME + " DESC, " + ID + " DESC");
	}

	public synchronized List<Video> getUnFinishVideoList() {
		// Oldest recordings come first, with _id breaking ties of equal create_time.
		return query(UNFINISHED, null, CREATE_TIME + " ASC, " + ID + " ASC");
	}

	/**
	 * A video found in the folder with no row; a path already known is left as it is.
	 */
	public synchronized void addVideoFormSDCard(Video video) {
		ContentValues values = fileValues(video);
		// Files found in the folder get auto_record 0, which keeps them out of the prunable set.
		values.put(AUTO_RECORD, 0);
		// CONFLICT_IGNORE on the unique path leaves an existing row untouched, upload state
		// included.
		db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * A recording starts: name and path only. A row of the same path is replaced.
	 */
	public synchronized void addDataToDb(Video video) {
		ContentValues values = new ContentValues();
		values.put(NAME, video.getVideoName());
		values.put(URL, video.getVideoUrl());
		// This insertion time is later overwritten by updateDbWithRecorded with the video's own
		// create time.
		values.put(CREATE_TIME, System.currentTimeMillis());
		values.put(AUTO_RECORD, 1);
		// CONFLICT_REPLACE deletes the old row of that path and inserts a new one. The new row has
		// a new _id, share_type back at -1 and progress 0.
		db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * A recording stopped: fills id, time, duration, icon and size into the row of its path, or
	 * adds the row.
	 */
	public synchronized void updateDbWithRecorded(Video video) {
		// A null path could not satisfy the NOT NULL constraint on video_url, so nothing is
		// written.
		if (video == null || video.getVideoUrl() == null) {
			return;
		}
		ContentValues values = fileValues(video);
		// fileValues holds no share_type, progress or auto_record, so the update keeps those,
		// including the auto_record 1 set at start.
		int rows = db().update(TABLE, values, URL + "=?", new String[] { video.getVideoUrl() });
		// No row had this path. The new row is flagged as an SDK recording, so it is prunable, and
		// share_type takes its default -1.
		if (rows == 0) {
			values.put(AUTO_RECORD, 1);
			db().insert(TABLE, null, values);
		}
	}

	public synchronized int getNumWithAutoRecord() {
		// COUNT(*) always yields one row; the moveToFirst check still returns 0 if it does not.
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + PRUNABLE, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Deletes the rows of the x earliest prunable recordings.
	 *
	 * @return their paths (the caller deletes the files)
	 */
	public synchronized List<String> deleteDataWithEarliest(int x) {
		List<String> paths = new ArrayList<String>();
		SQLiteDatabase db = db();
		// The query and the deletes share one transaction. If anything throws, endTransaction runs
		// without success, so the deletes roll back and the exception reaches the caller.
		db.beginTransaction();
		try {
			// Example: x = 2 with prunable rows at create_time 100, 100 and 200 (ids 4, 5, 6)
			// gives LIMIT 2, which picks ids 4 and 5. A negative x becomes LIMIT 0, so nothing is
			// deleted.
			Cursor c = db.query(TABLE, new String[] { ID, URL }, PRUNABLE, null, null, null, CREATE_TIME + " ASC, " + ID + " ASC",
					String.valueOf(Math.max(x, 0)));
			try {
				while (c.moveToNext()) {
					// Each row is deleted by its _id and its path is kept for the caller, so the
					// returned list matches the deleted rows.
					db.delete(TABLE, ID + "=?", new String[] { String.valueOf(c.getLong(0)) });
					paths.add(c.getString(1));
				}
			} finally {
				c.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return paths;
	}

	public synchronized void updataVideoStatus(String videoId, int status) {
		ContentValues values = new ContentValues();
		values.put(SHARE_TYPE, status);
		// Every row with this videoId gets the status as given; a null id writes nothing, through
		// updateById.
		updateById(videoId, values);
	}

	public synchronized void updateDbForShareUrl(String url, String videoId) {
		ContentValues values = new ContentValues();
		values.put(SHARE_URL, url);
		updateById(videoId, values);
	}

	/**
	 * A null argument is stored as NULL and clears that column's earlier value.
	 */
	public synchronized void updateDbBeforeUpload(String title, String desc, String videoId, String cid, String tag, String tagName) {
		ContentValues values = new ContentValues();
		values.put(TITLE, title);
		values.put(DESC, desc);
		values.put(CID, cid);
		values.put(TAG, tag);
		values.put(TAG_NAME, tagName);
		updateById(videoId, values);
	}

	public synchronized void updateDbWithUpload(String videoId, int progress) {
		ContentValues values = new ContentValues();
		values.put(PROGRESS, progress);
		updateById(videoId, values);
	}

	private void updateById(String videoId, ContentValues values) {
		// A null id is skipped instead of being bound as a selection argument.
		if (videoId != null) {
			db().update(TABLE, values, VIDEO_ID + "=?", new String[] { videoId });
		}
	}

	/**
	 * Only the file's own fields are put here, so an update keeps the upload columns and an insert
	 * takes their defaults.
	 */
	private static ContentValues fileValues(Video video) {
		ContentValues values = new ContentValues();
		values.put(VIDEO_ID, video.getVideoId());
		values.put(NAME, video.getVideoName());
		values.put(URL, video.getVideoUrl());
		values.put(ICON, video.getVideoIconUrl());
		values.put(CREATE_TIME, video.getVideoCreateTime());
		values.put(DURATION, video.getVideoDuration());
		values.put(SIZE, video.getVideoSize());
		return values;
	}

	private Video queryOne(String selection, String[] args, String orderBy) {
		// LIMIT 1 with the given order returns just the first match, or null when none matches.
		Cursor c = db().query(TABLE, null, selection, args, null, null, orderBy, "1");
		try {
			return c.moveToFirst() ? toVideo(c) : null;
		} finally {
			c.close();
		}
	}

	private List<Video> query(String selection, String[] args, String orderBy) {
		List<Video> list = new ArrayList<Video>();
		Cursor c = db().query(TABLE, null, selection, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				list.add(toVideo(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * getColumnIndexOrThrow needs every listed column in the cursor, which is why queryOne and
	 * query select all columns with a null projection.
	 */
	private static Video toVideo(Cursor c) {
		Video video = new Video();
		video.setVideoId(c.getString(c.getColumnIndexOrThrow(VIDEO_ID)));
		video.setVideoName(c.getString(c.getColumnIndexOrThrow(NAME)));
		video.setVideoUrl(c.getString(c.getColumnIndexOrThrow(URL)));
		video.setVideoIconUrl(c.getString(c.getColumnIndexOrThrow(ICON)));
		video.setVideoCreateTime(c.getLong(c.getColumnIndexOrThrow(CREATE_TIME)));
		video.setVideoDuration(c.getLong(c.getColumnIndexOrThrow(DURATION)));
		video.setVideoSize(c.getLong(c.getColumnIndexOrThrow(SIZE)));
		video.setShareType(c.getInt(c.getColumnIndexOrThrow(SHARE_TYPE)));
		video.setVideoShareUrl(c.getString(c.getColumnIndexOrThrow(SHARE_URL)));
		video.setVideoTitle(c.getString(c.getColumnIndexOrThrow(TITLE)));
		video.setVideoDesc(c.getString(c.getColumnIndexOrThrow(DESC)));
		video.setCid(c.getString(c.getColumnIndexOrThrow(CID)));
		video.setTag(c.getString(c.getColumnIndexOrThrow(TAG)));
		video.setTagName(c.getString(c.getColumnIndexOrThrow(TAG_NAME)));
		video.setProgress(c.getInt(c.getColumnIndexOrThrow(PROGRESS)));
		return video;
	}

	/**
	 * Creates the schema at version 1; the video_url UNIQUE constraint is what the conflict
	 * strategies in the inserts act on.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " ("
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ VIDEO_ID + " TEXT, "
					+ NAME + " TEXT, "
					+ URL + " TEXT NOT NULL UNIQUE, "
					+ ICON + " TEXT, "
					+ CREATE_TIME + " INTEGER NOT NULL DEFAULT 0, "
					+ DURATION + " INTEGER NOT NULL DEFAULT 0, "
					+ SIZE + " INTEGER NOT NULL DEFAULT 0, "
					+ SHARE_TYPE + " INTEGER NOT NULL DEFAULT -1, "
					+ SHARE_URL + " TEXT, "
					+ TITLE + " TEXT, "
					+ DESC + " TEXT, "
					+ CID + " TEXT, "
					+ TAG + " TEXT, "
					+ TAG_NAME + " TEXT, "
					+ PROGRESS + " INTEGER NOT NULL DEFAULT 0, "
					+ AUTO_RECORD + " INTEGER NOT NULL DEFAULT 0)");
			// Index for the videoId lookups of getVideoInfo and updateById.
			db.execSQL("CREATE INDEX " + TABLE + "_" + VIDEO_ID + " ON " + TABLE + " (" + VIDEO_ID + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
