/*
 * Gives the app access to its video database in two ways. A raw SQLiteOpenHelper creates three
 * tables (history, collect and local files) in lgy.db, and private readers map every row of a
 * table into beans. Static helpers go through App.getDataBase(ctx) with xUtils Selector and
 * WhereBuilder on the bean classes. Those helpers list rows newest first, delete by videoid or id,
 * clear a table by dropping and recreating it, and check or update rows that already exist. Most
 * catch DbException, log it and return a sentinel instead of throwing.
 */
package com.cylanor.ykvideo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cylanor.vrvideo.App;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

	/**
	 * Table names used by the raw helper's CREATE statements and by the readers below.
	 */
	private final static String VIDEO_HISTORY_TABLE_NAME = "video_list_histroy";
	private final static String VIDEO_COLLECT_TABLE_NAME = "video_list_collect";
	private final static String VIDEO_LOCAL_TABLE_NAME = "video_local_collect";

	/**
	 * Columns of this table match the fields that HistoryFile exposes; _id is read into its id
	 * field.
	 */
	private static final String TABLE_LOCAL_VIDEOLIST_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ VIDEO_LOCAL_TABLE_NAME + " (" + "_id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "videoid" + " TEXT,"
			+ "name" + " TEXT," + "url" + " TEXT," + "duration" + " TEXT,"
			+ "size" + " TEXT," + "dateTaken" + " TEXT," + "currentSize"
			+ " TEXT," + "creatTime" + " TEXT," + "remark" + " TEXT" + ");";

	/**
	 * Every column except video_type and playFlag is TEXT, so values such as view_count or score
	 * come back as strings.
	 */
	private static final String TABLE_HISTORY_VIDEOLIST_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ VIDEO_HISTORY_TABLE_NAME
			+ " ("
			+ "_id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "videoid"
			+ " TEXT,"
			+ "name"
			+ " TEXT,"
			+ "link"
			+ " TEXT,"
			+ "play_link"
			+ " TEXT,"
			+ "poster"
			+ " TEXT,"
			+ "thumbnail"
			+ " TEXT,"
			+ "streamtypes"
			+ " TEXT,"
			+ "episode_count"
			+ " TEXT,"
			+ "episode_updated"
			+ " TEXT,"
			+ "view_count"
			+ " TEXT,"
			+ "score"
			+ " TEXT,"
			+ "paid"
			+ " TEXT,"
			+ "released"
			+ " TEXT,"
			+ "published"
			+ " TEXT," + "video_type" + " INTEGER," + "playFlag" + " INTEGER,"
			+ "creatTime" + " TEXT" + ");";

	/**
	 * Same column layout as the history table, read into VideoCListBean instead of VideoHListBean.
	 */
	private static final String TABLE_COLLECT_VIDEOLIST_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ VIDEO_COLLECT_TABLE_NAME
			+ " ("
			+ "_id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "videoid"
			+ " TEXT,"
			+ "name"
			+ " TEXT,"
			+ "link"
			+ " TEXT,"
			+ "play_link"
			+ " TEXT,"
			+ "poster"
			+ " TEXT,"
			+ "thumbnail"
			+ " TEXT,"
			+ "streamtypes"
			+ " TEXT,"
			+ "episode_count"
			+ " TEXT,"
			+ "episode_updated"
			+ " TEXT,"
			+ "view_count"
			+ " TEXT,"
			+ "score"
			+ " TEXT,"
			+ "paid"
			+ " TEXT,"
			+ "released"
			+ " TEXT,"
			+ "published"
			+ " TEXT," + "video_type" + " INTEGER," + "playFlag" + " INTEGER,"
			+ "creatTime" + " TEXT" + ");";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Opens lgy.db at schema version 1 with the default cursor factory.
			super(context, "lgy.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// All three CREATE statements share one try, so a failure in one skips the rest; the
			// error is only logged.
			try {
				db.execSQL(TABLE_HISTORY_VIDEOLIST_CREATE);
				db.execSQL(TABLE_COLLECT_VIDEOLIST_CREATE);
				db.execSQL(TABLE_LOCAL_VIDEOLIST_CREATE);

			} catch (Exception e) {
				Log.e("DB", e.toString());
			}

		}

		/**
		 * Empty upgrade step: at version 1, onCreate is the only place the schema is built, and it
		 * runs only when the file is first created.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Acts only when lgy.db is absent. It builds a helper and closes it without requesting a
	 * database from it, then marks the path for deletion when the JVM exits.
	 */
	public static void convertDbToDbUtils(Context ctx) {
		boolean isDbExit = ctx.getDatabasePath("lgy.db").exists();
		if (!isDbExit) {
			DatabaseHelper dbHelper = new DBAdapter.DatabaseHelper(
					ctx.getApplicationContext());
			dbHelper.close();
			ctx.getDatabasePath("lgy.db").deleteOnExit();
		}
	}

	/**
	 * Reads the whole history table, unfiltered and unsorted, and returns an empty list when it
	 * has no rows. The cursor is closed in finally even if mapping throws.
	 */
	private static List<VideoHListBean> readHistoryVideo(
			DatabaseHelper dbHelper) {

		List<VideoHListBean> datas = new ArrayList<VideoHListBean>();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {

			cursor = db
					.query(VIDEO_HISTORY_TABLE_NAME,
							new String[] { "videoid", "name", "link",
									"play_link", "poster", "thumbnail",
									"streamtypes", "episode_count",
									"episode_updated", "view_count", "score",
									"paid", "released", "published",
									"video_type", "playFlag", "creatTime" },
							null, null, null, null, null);

			// The getString and getInt indexes follow the projection array above, so adding or
			// reordering a column there shifts every index after it.
			while (cursor.moveToNext()) {
				VideoHListBean data = new VideoHListBean();
				data.setVideoid(cursor.getString(0));
				data.setName(cursor.getString(1));
				data.setLink(cursor.getString(2));
				data.setPlay_link(cursor.getString(3));
				data.setPoster(cursor.getString(4));
				data.setThumbnail(cursor.getString(5));
				data.setStreamtypes(cursor.getString(6));
				data.setEpisode_count(cursor.getString(7));
				data.setEpisode_updated(cursor.getString(8));
				data.setView_count(cursor.getString(9));
				data.setScore(cursor.getString(10));
				data.setPaid(cursor.getString(11));
				data.setReleased(cursor.getString(12));
				data.setPublished(cursor.getString(13));
				data.setVideo_type(cursor.getInt(14));
				data.setPlayFlag(cursor.getInt(15));
				data.setCreatTime(cursor.getString(16));
				datas.add(data);
			}
			return datas;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Same mapping as readHistoryVideo, applied to the collect table.
	 */
	private static List<VideoCListBean> readCollectVideo(DatabaseHelper dbHelper) {

		List<VideoCListBean> datas = new ArrayList<VideoCListBean>();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {

			cursor = db
					.query(VIDEO_COLLECT_TABLE_NAME,
							new String[] { "videoid", "name", "link",
									"play_link", "poster", "thumbnail",
									"streamtypes", "episode_count",
									"episode_updated", "view_count", "score",
									"paid", "released", "published",
									"video_type", "playFlag", "creatTime" },
							null, null, null, null, null);

			while (cursor.moveToNext()) {
				VideoCListBean data = new VideoCListBean();
				data.setVideoid(cursor.getString(0));
				data.setName(cursor.getString(1));
				data.setLink(cursor.getString(2));
				data.setPlay_link(cursor.getString(3));
				data.setPoster(cursor.getString(4));
				data.setThumbnail(cursor.getString(5));
				data.setStreamtypes(cursor.getString(6));
				data.setEpisode_count(cursor.getString(7));
				data.setEpisode_updated(cursor.getString(8));
				data.setView_count(cursor.getString(9));
				data.setScore(cursor.getString(10));
				data.setPaid(cursor.getString(11));
				data.setReleased(cursor.getString(12));
				data.setPublished(cursor.getString(13));
				data.setVideo_type(cursor.getInt(14));
				data.setPlayFlag(cursor.getInt(15));
				data.setCreatTime(cursor.getString(16));
				datas.add(data);
			}
			return datas;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Unlike the two readers above, this one also reads _id and stores it in HistoryFile.id
	 * through getInt.
	 */
	public static List<HistoryFile> readLocalFileVideo(DatabaseHelper dbHelper) {

		List<HistoryFile> datas = new ArrayList<HistoryFile>();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {

			cursor = db
					.query(VIDEO_LOCAL_TABLE_NAME,
							new String[] { "_id", "videoid", "name", "url",
									"duration", "size", "dateTaken",
									"currentSize", "creatTime", "remark" },
							null, null, null, null, null);

			while (cursor.moveToNext()) {
				HistoryFile data = new HistoryFile();
				data.setId(cursor.getInt(0));
				data.setVideoid(cursor.getString(1));
				data.setName(cursor.getString(2));
				data.setUrl(cursor.getString(3));
				data.setDuration(cursor.getString(4));
				data.setSize(cursor.getString(5));
				data.setDateTaken(cursor.getString(6));
				data.setCurrentSize(cursor.getString(7));
				data.setCreatTime(cursor.getString(8));
				data.setRemark(cursor.getString(9));
				datas.add(data);
			}
			return datas;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Never returns null: a DbException or a null result from findAll both yield an empty list.
	 * Rows come in descending creatTime order, compared as stored values.
	 */
	public static List<VideoHListBean> getVideoHListDatas(Context ctx) {
		List<VideoHListBean> list = null;
		try {
			list = App
					.getDataBase(ctx)
					.findAll(Selector.from(VideoHListBean.class)
							.orderBy("creatTime", true));
		} catch (DbException e) {
			Log.i("DB", e.toString());
		}
		if (list == null) {
			list = new ArrayList<VideoHListBean>();
		}
		return list;
	}

	/**
	 * Same as getVideoHListDatas, for collect entries.
	 */
	public static List<VideoCListBean> getVideoCListDatas(Context ctx) {
		List<VideoCListBean> list = null;
		try {
			list = App
					.getDataBase(ctx)
					.findAll(Selector.from(VideoCListBean.class)
							.orderBy("creatTime", true));
		} catch (DbException e) {
			Log.i("DB", e.toString());
		}
		if (list == null) {
			list = new ArrayList<VideoCListBean>();
		}
		return list;
	}

	/**
	 * Same as getVideoHListDatas, for local file entries.
	 */
	public static List<HistoryFile> getHistoryFileDatas(Context ctx) {
		List<HistoryFile> list = null;
		try {
			list = App
					.getDataBase(ctx)
					.findAll(Selector.from(HistoryFile.class)
							.orderBy("creatTime", true));
		} catch (DbException e) {
			Log.i("DB", e.toString());
		}
		if (list == null) {
			list = new ArrayList<HistoryFile>();
		}
		return list;
	}

	/**
	 * Deletes every history row whose videoid matches, so duplicates go together. It returns 1
	 * whenever no DbException occurs, including when no row matched, and -1 otherwise.
	 */
	public static int delVideoHListBean(Context ctx, VideoHListBean data) {
		int ret = -1;
		try {

			App.getDataBase(ctx).delete(
					VideoHListBean.class,
					WhereBuilder.b("videoid", "=", data.getVideoid()));
			ret = 1;

		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		return ret;
	}

	/**
	 * Removes every local file row sharing this videoid and returns 1 when no DbException occurs,
	 * -1 otherwise.
	 */
	public static int delHistoryFiletBean(Context ctx, HistoryFile data) {
		int ret = -1;
		try {

			App.getDataBase(ctx).delete(HistoryFile.class,
					WhereBuilder.b("videoid", "=", data.getVideoid()));
			ret = 1;

		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		return ret;
	}

	/**
	 * Clears history by dropping and recreating the table. Each step has its own catch, so
	 * recreation is still tried when the drop fails, and the result is 1 in every case.
	 */
	public static long delAllHistory(Context ctx) {
		try {
			App.getDataBase(ctx).dropTable(VideoHListBean.class);
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}

		try {
			App.getDataBase(ctx).createTableIfNotExist(VideoHListBean.class);
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		return 1;
	}

	/**
	 * Same drop-then-recreate for the local file table; the result is always 1.
	 */
	public static long delAllHistoryFile(Context ctx) {
		try {
			App.getDataBase(ctx).dropTable(HistoryFile.class);
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}

		try {
			App.getDataBase(ctx).createTableIfNotExist(HistoryFile.class);
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		return 1;
	}

	/**
	 * Same contract as delVideoHListBean for collect rows, returned as a long.
	 */
	public static long delVideoCListBean(Context ctx, VideoCListBean data) {
		long ret = -1;
		try {

			App.getDataBase(ctx).delete(
					VideoCListBean.class,
					WhereBuilder.b("videoid", "=", data.getVideoid()));
			ret = 1;

		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		return ret;
	}

	/**
	 * Same drop-then-recreate for the collect table; the result is always 1.
	 */
	public static long delAllCollect(Context ctx) {
		try {
			App.getDataBase(ctx).dropTable(VideoCListBean.class);
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}

		try {
			App.getDataBase(ctx).createTableIfNotExist(VideoCListBean.class);
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		return 1;
	}

	/**
	 * Returns 1 when a collect row with this videoid exists and 0 otherwise; a DbException is
	 * swallowed and also gives 0.
	 */
	public static long isHasCData(Context ctx, String videoid) {

		long ret = 0;
		try {

			VideoCListBean old = App
					.getDataBase(ctx)
					.findFirst(
							Selector.from(VideoCListBean.class).where(
									"videoid", "=", videoid));

			if (old != null) {

				ret = 1;
			}

		} catch (DbException e) {

		}
		return ret;
	}

	public static long delHistoryLocalBean(Context ctx, int id) {
		long ret = -1;
		try {

			App.getDataBase(ctx).delete(HistoryFile.class,
					WhereBuilder.b("id", "=", id));
			ret = 1;

		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		return ret;
	}

	/**
	 * Returns the id of the first local row whose name matches exactly, or -1 when none is found
	 * or the query throws.
	 */
	public static int isHasHistoryLocalData(Context ctx, String name) {

		int ret = -1;
		try {

			HistoryFile old = App.getDataBase(ctx).findFirst(
					Selector.from(HistoryFile.class).where("name", "=", name));

			if (old != null) {

				ret = old.id;
			}

		} catch (DbException e) {

		}
		return ret;
	}

	/**
	 * Returns the first local row whose name matches exactly, or null when none is found or a
	 * DbException occurs.
	 */
	public static HistoryFile isHasHistoryLocal(Context ctx, String name) {

		HistoryFile ret = null;
		try {

			ret = App.getDataBase(ctx).findFirst(
					Selector.from(HistoryFile.class).where("name", "=", name));

		} catch (DbException e) {

		}
		return ret;
	}

	/**
	 * When a history row with msg's videoid exists, it is overwritten with msg's values and 1 is
	 * returned. Otherwise nothing is written and 0 comes back, and a DbException also yields 0.
	 */
	public static long isHasHData(Context ctx, VideoHListBean msg) {

		long ret = 0;
		try {

			VideoHListBean old = App
					.getDataBase(ctx)
					.findFirst(
							Selector.from(VideoHListBean.class).where("videoid",
									"=", msg.getVideoid()));

			if (old != null) {
				App.getDataBase(ctx).update(msg,
						WhereBuilder.b("videoid", "=", msg.getVideoid()));
				ret = 1;
			}

		} catch (DbException e) {

		}
		return ret;
	}

	/**
	 * Returns the stored playFlag of the first history row with this videoid, or 0 when none
	 * exists or the query throws, so a missing row and a stored 0 look the same.
	 */
	public static int getHistoryPlayFlag(Context ctx, String videoid) {

		int ret = 0;
		try {

			VideoHListBean old = App
					.getDataBase(ctx)
					.findFirst(
							Selector.from(VideoHListBean.class).where("videoid",
									"=", videoid));

			if (old != null) {

				ret = old.playFlag;
			}

		} catch (DbException e) {

		}
		return ret;
	}

}
