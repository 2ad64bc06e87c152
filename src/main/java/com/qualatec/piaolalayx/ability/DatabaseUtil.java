/*
 * Stores two things in a local SQLite database: the cinemas a user opened in each city, and the
 * last city and cinema chosen. A static helper creates two tables on first open. RECENT has an
 * autoincrement key that records visit order, and LAST is seeded with one row. One shared instance
 * runs all queries, so getInstance must have run with a context first. Each public method opens a
 * writable connection into the shared db field and closes it before returning. Saving a recent
 * cinema deletes its old row first, so the newest-first read returns the last three distinct
 * cinemas saved for a city.
 */
package com.qualatec.piaolalayx.ability;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualatec.piaolalayx.business.data.CinemasArea;
import com.qualatec.piaolalayx.business.data.CinemasDetail;
import com.qualatec.piaolalayx.business.data.LastInfo;

import java.util.ArrayList;

/**
 * 数据库操作类
 */
public class DatabaseUtil {
	/**
	 * Holds the connection of the call in progress; each public method reassigns it from the
	 * helper and closes it before returning.
	 */
	private SQLiteDatabase db;
	private static DatabaseUtil util;
	private static DBHelper dbhelper;
	/**
	 * 获取数据库操作类实例
	 * 
	 * @param context
	 *            程序上下文
	 * @return
	 */
	public static DatabaseUtil getInstance(Context context) {
		// 创建数据库辅助类实例
		if (dbhelper == null) {
			// Only the first caller's context is kept; later calls reuse this helper and ignore
			// the context they pass.
			dbhelper = new DBHelper(context);
		}
		if (util == null) {
			util = new DatabaseUtil();
		}
		return util;
	}

	/**
	 * 获取常去影院（最近的三条记录）
	 * 
	 * @param cityCode
	 *            地域编码
	 * @return
	 */
	public CinemasArea getNewlyCinemasArea(String cityCode) {
		// Stays null when cityCode is null or empty, so callers get null rather than an empty
		// area.
		CinemasArea cinemasArea = null;
		if (cityCode != null && !"".equals(cityCode)) {
			cinemasArea = new CinemasArea();
			cinemasArea.areaName = "常去影院";
			cinemasArea.cinemasList = new ArrayList<CinemasDetail>();
			db = dbhelper.getWritableDatabase();
			Cursor cursor = null;
			try {
				// Keeps only the three rows with the highest REC_ID for the city, newest first.
				// Inserts get rising keys and re-saves drop the older row, so these are the three
				// most recently saved cinemas; e.g. keys 4, 7, 9 and 12 give 12, 9, 7.
				cursor = db.rawQuery("select * from "
						+ DBHelper.DBTableName.RECENT_TABLE + " where "
						+ DBHelper.RECENTDB.CITY_CODE
						+ " = ? order by  REC_ID desc  limit 3",
						new String[] { cityCode });
				if (cursor != null && cursor.getCount() >= 0) {
					while (cursor.moveToNext()) {
						CinemasDetail cinema = new CinemasDetail();
						// saveNewlyCinemasArea stores FLAG as 1 or 0; any value other than 1 reads
						// back as false.
						cinema.changeFlag = cursor.getInt(cursor
								.getColumnIndex(DBHelper.RECENTDB.FLAG)) == 1;
						cinema.cinemasAdd = cursor.getString(cursor
								.getColumnIndex(DBHelper.RECENTDB.ADDRESS));
						cinema.cinemasName = cursor.getString(cursor
								.getColumnIndex(DBHelper.RECENTDB.CINEMA_NAME));
						cinema.cinemasCode = cursor.getString(cursor
								.getColumnIndex(DBHelper.RECENTDB.CINEMA_CODE));
						cinemasArea.cinemasList.add(cinema);
					}
				}
			} catch (Exception ex) {
				// On any read failure the cursor and connection are released and null is returned,
				// so null can also mean the query failed, not only a missing city code.
				if (cursor != null) {
					cursor.close();
				}
				db.close();
				return null;
			}
			cursor.close();
			db.close();
		}
		return cinemasArea;
	}

	/**
	 * 删除最近访问的影院表中主键小于 recentId - 3 的记录
	 * 
	 * @param db
	 *            数据库连接实例
	 * @param recentId
	 *            最新记录的主键
	 */
	private void deleteOtherRecent(SQLiteDatabase db, int recentId) {
		if (recentId >= 3) {
			db.execSQL("delete from  "
					+ DBHelper.DBTableName.RECENT_TABLE
					+ " where "
					+ DBHelper.RECENTDB.REC_ID
					+ " < "
					+ (recentId - 3));
		}
	}

	/**
	 * 删除最近表中相同影院的记录
	 * 
	 * @param cinemasCode
	 * @param cityCode
	 * @throws Exception
	 */
	private void deleteRecent(SQLiteDatabase db, String cinemasCode, String cityCode)
			throws Exception {
		// Matches on both cinema code and city code, so the same cinema saved under another city
		// keeps its row.
		String wherestr = DBHelper.RECENTDB.CINEMA_CODE + " = ? and "
				+ DBHelper.RECENTDB.CITY_CODE + " = ? ";
		db.delete(DBHelper.DBTableName.RECENT_TABLE, wherestr,
				new String[] { cinemasCode, cityCode });
	}

	/**
	 * 判断是否存在相同数据
	 * 
	 * @param cinemasCode
	 * @param cityCode
	 * @return
	 * @throws Exception
	 */
	private boolean cinemasIsExist(SQLiteDatabase db, String cinemasCode,
			String cityCode) throws Exception {
		boolean result = false;
		Cursor cursor = null;
		String wherestr = DBHelper.RECENTDB.CINEMA_CODE + " = ? and "
				+ DBHelper.RECENTDB.CITY_CODE + " = ? ";
		cursor = db.query(DBHelper.DBTableName.RECENT_TABLE, null, wherestr,
				new String[] { cinemasCode, cityCode }, null, null, null);
		// Any matching row makes the result true; the cursor is closed on both branches before
		// returning.
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return result;
	}

	/**
	 * 保存最新的影院信息
	 * 
	 * @param cinemas
	 *            影院实例
	 * @param cityCode
	 *            地域编码
	 * @return true/false
	 */
	public boolean saveNewlyCinemasArea(CinemasDetail cinemas, String cityCode) {
		// Starts at a non-error value; only a -1 from insert or a thrown exception turns the
		// returned value false.
		long result = 1;
		db = dbhelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.RECENTDB.CINEMA_CODE, cinemas.cinemasCode);
		values.put(DBHelper.RECENTDB.CINEMA_NAME, cinemas.cinemasName);
		values.put(DBHelper.RECENTDB.ADDRESS, cinemas.cinemasAdd);
		values.put(DBHelper.RECENTDB.CITY_CODE, cityCode);
		// changeFlag is stored as an integer because getNewlyCinemasArea reads it back by
		// comparing with 1.
		if (cinemas.changeFlag) {
			values.put(DBHelper.RECENTDB.FLAG, 1);
		} else {
			values.put(DBHelper.RECENTDB.FLAG, 0);
		}
		try {
			// Removing the old row before inserting gives the cinema a new, highest REC_ID, so
			// re-saving moves it to the front of the recent list instead of adding a second row.
			if (cinemasIsExist(db, cinemas.cinemasCode, cityCode)) {
				deleteRecent(db, cinemas.cinemasCode, cityCode);
			}
			result = db.insert(DBHelper.DBTableName.RECENT_TABLE, null, values);
		} catch (Exception ex) {
			result = -1;
			if (db.isOpen()) {
				db.close();
			}
		}
		// Closes the connection on both the success and failure paths; the isOpen check avoids a
		// second close after the catch block.
		if (db.isOpen()) {
			db.close();
		}
		if (result == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 保存最后操作的数据
	 * 
	 * @param info
	 *            最后操作的数据
	 * @return true/false
	 */
	public boolean saveLastInfo(LastInfo info) {
		db = dbhelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.LASTDB.CITY_CODE, info.cityCode);
		values.put(DBHelper.LASTDB.CINEMA_CODE, info.cinemaCode);
		values.put(DBHelper.LASTDB.CINEMA_NAME, info.cinemaName);
		// With no where clause every row of LAST is updated; onCreate seeds exactly one, so this
		// overwrites that row and returns true while it exists.
		int result = db
				.update(DBHelper.DBTableName.LAST_TABLE, values, null, null);
		db.close();
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 取出最后操作的数据
	 * 
	 * @return 最后的操作数据
	 */
	public LastInfo getLastInfo() {
		LastInfo info = null;
		db = dbhelper.getWritableDatabase();
		String lastCityCode = "";
		String lastCinemaCode = "";
		String cinemaName = "";
		Cursor cursor = db.query(DBHelper.DBTableName.LAST_TABLE, null, null,
				null, null, null, null);
		// Reads only the first row. An empty table yields null, while a fresh database still
		// returns a LastInfo because onCreate seeds a row.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToNext();
			lastCityCode = cursor.getString(cursor
					.getColumnIndex(DBHelper.LASTDB.CITY_CODE));
			lastCinemaCode = cursor.getString(cursor
					.getColumnIndex(DBHelper.LASTDB.CINEMA_CODE));
			cinemaName = cursor.getString(cursor
					.getColumnIndex(DBHelper.LASTDB.CINEMA_NAME));
			cursor.close();
			db.close();
			info = new LastInfo(lastCityCode, lastCinemaCode, cinemaName);
		} else {
			cursor.close();
			db.close();
		}
		return info;
	}

	/**
	 * Private so getInstance is the only way to obtain the shared instance.
	 */
	private DatabaseUtil() {
	}

	
	/**
	 * Opens the database file named by DB_NAME at schema VERSION, and builds the tables when that
	 * file is first created.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "movieInfo";
		private static final int VERSION = 1;

		public DBHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only REC_ID gets a declared type; its autoincrement values rise with each insert and
			// give the order used by the recent list.
			db.execSQL("create table if not exists "
					+ DBTableName.RECENT_TABLE
					+ "(" + RECENTDB.REC_ID
					+ " Integer primary key autoincrement" + " ,"
					+ RECENTDB.CINEMA_CODE + "," + RECENTDB.CINEMA_NAME + ","
					+ RECENTDB.ADDRESS + "," + RECENTDB.FLAG + ","
					+ RECENTDB.CITY_CODE + " )");
			db.execSQL("create table if not exists " + DBTableName.LAST_TABLE
					+ "(" + LASTDB.CITY_CODE + "," + LASTDB.CINEMA_CODE + ","
					+ LASTDB.CINEMA_NAME + ")");
			// Seeds the single LAST row that saveLastInfo overwrites, since an update cannot add a
			// missing row.
			db.execSQL(
					"insert into " + DBTableName.LAST_TABLE + " values(?,?,?);",
					new String[] { "", "", "" });
		}

		/**
		 * Empty, so raising VERSION runs no schema change on existing database files.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		private static class DBTableName {
			private static final String RECENT_TABLE = "RECENT";// 最近访问表
			private static final String LAST_TABLE = "LAST";// 最后访问表
		}

		/** 最近访问数据表字段信息 */
		private static class RECENTDB {
			private static final String REC_ID = "REC_ID";// 数据主键
			private static final String CINEMA_CODE = "CINEMA_CODE";// 影院Code
			private static final String CINEMA_NAME = "CINEMA_NAME";// 影院名称
			private static final String ADDRESS = "ADDRESS";// 影院地址
			private static final String FLAG = "FLAG";// 影院状态
			private static final String CITY_CODE = "CITY_CODE";// 地域编码
		}

		/** 最后访问数据表字段信息 */
		private static class LASTDB {
			private static final String CITY_CODE = "CITY_CODE";// 地域编码
			private static final String CINEMA_CODE = "CINEMA_CODE";// 影院Code
			private static final String CINEMA_NAME = "CINEMA_NAME";// 影院名称
		}
	}
}
