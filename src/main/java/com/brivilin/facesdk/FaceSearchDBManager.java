/*
 * Stores face feature records in one SQLite table, featureInfo, keyed by a user id and holding the
 * feature bytes with a priority, similarity set, name and time. A single process-wide instance
 * wraps a helper. Each database method opens a writable database through that helper, runs one
 * query, insert, update or delete, and closes the helper when done, so no connection is kept
 * between calls. Reads turn rows into FeatureInfoItem or FeatureInfoItem2 objects, some by column
 * name and some by column position. Filtered queries and writes bind their values, except
 * bulkDelete, which splices a checked id list into the SQL text.
 */
package com.brivilin.facesdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FaceSearchDBManager {
	/**
	 * Opened and closed inside each database method; the instance keeps only the helper, never an
	 * open database.
	 */
	private FaceSearchDBHelper dbHelper = null;
	private int dbVersion = 2;
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static FaceSearchDBManager instance = null;

	private FaceSearchDBManager(Context context, String dbName) {
		dbHelper = new FaceSearchDBHelper(context, dbName, null, dbVersion);
	}

	/**
	 * The first call fixes the context and database name; later calls return that same instance
	 * and ignore their arguments. The null check and creation share the class lock, so two threads
	 * cannot each build an instance.
	 */
	public static FaceSearchDBManager getInstance(Context context, String dbName) {
		synchronized (FaceSearchDBManager.class) {
			if (null == instance) {
				instance = new FaceSearchDBManager(context, dbName);
			}
		}
		return instance;
	}

	/**
	 * Deletes every row whose id is in ids, a comma-separated list such as "3,7, 12", which
	 * becomes "delete from featureInfo where id  in (3,7, 12)". Returns false without opening the
	 * database when ids holds any other character, such as a letter or semicolon. Also returns
	 * false when no database is returned or execution throws. The helper is closed on both the
	 * success and the SQL-error path.
	 */
	public boolean bulkDelete(String ids) {
		SQLiteDatabase db;

		// ids is inserted into the SQL text, so only numeric id lists are accepted
		if (ids != null && !ids.matches("[0-9\\s,+-]*")) {
			return false;
		}

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {

			String sql = "delete from featureInfo where id  in ("+ids+")";
			Log.d("yunboa","SQL : "+sql);
			try
			{
				db.execSQL(sql);
			}
			catch (SQLException e)
			{
				dbHelper.close();
				return false;
			}
		} else {
			return false;
		}
		dbHelper.close();
		return true;
	}
	/**
	 * Reads every row and wraps each one with the index, user-id, feature constructor, which also
	 * builds a FaceFeature from the bytes, so getSTFeature works on the results. Gives an empty
	 * list for an empty table and null when no database is returned.
	 */
	public List<FeatureInfoItem> getAllFeatureInfos() {
		SQLiteDatabase db;
		Cursor cursor;
		List<FeatureInfoItem> pInfo;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			cursor = db.query("featureInfo", null, null, null,
					null, null, null);
			if (null == cursor) {
				return null;
			}
			pInfo = new ArrayList<FeatureInfoItem>();
			while (cursor.moveToNext()) {

				int index = cursor.getInt(cursor
						.getColumnIndex("feature_index"));
				int featureUserID = cursor
						.getInt(cursor
								.getColumnIndex("id"));
				byte[] feature = cursor
						.getBlob(cursor
								.getColumnIndex("feature_data"));
				pInfo.add(new FeatureInfoItem(index, featureUserID, feature));

			}
			cursor.close();
		} else {
			pInfo = null;
		}
		dbHelper.close();
		return pInfo;
	}

	/**
	 * Same scan as getAllFeatureInfos, but builds FeatureInfoItem2 objects, whose constructor
	 * creates an StFaceFeature from each blob.
	 */
	public List<FeatureInfoItem2> getAllFeatureInfos2() {
		SQLiteDatabase db;
		Cursor cursor;
		List<FeatureInfoItem2> pInfo;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			cursor = db.query("featureInfo", null, null, null,
					null, null, null);
			if (null == cursor) {
				return null;
			}
			pInfo = new ArrayList<FeatureInfoItem2>();
			while (cursor.moveToNext()) {

				int index = cursor.getInt(cursor
						.getColumnIndex("feature_index"));
				int featureUserID = cursor
						.getInt(cursor
								.getColumnIndex("id"));
				byte[] feature = cursor
						.getBlob(cursor
								.getColumnIndex("feature_data"));
				pInfo.add(new FeatureInfoItem2(index, featureUserID, feature));

			}
			cursor.close();
		} else {
			pInfo = null;
		}
		dbHelper.close();
		return pInfo;
	}

	/**
	 * Same scan, but the constructor used takes the bytes first and stores them without building a
	 * FaceFeature. Callers get the raw bytes through getFeature or getSTFeatureLiveness, and
	 * getSTFeature returns null.
	 */
	public List<FeatureInfoItem> getAllFeatureInfosLiveness() {
		SQLiteDatabase db;
		Cursor cursor;
		List<FeatureInfoItem> pInfo = null;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			cursor = db.query("featureInfo", null, null, null,
					null, null, null);
			if (null == cursor) {
				return null;
			}
			pInfo = new ArrayList<FeatureInfoItem>();
			while (cursor.moveToNext()) {

				int index = cursor.getInt(cursor
						.getColumnIndex("feature_index"));
				int featureUserID = cursor
						.getInt(cursor
								.getColumnIndex("id"));
				byte[] feature = cursor
						.getBlob(cursor
								.getColumnIndex("feature_data"));
				pInfo.add(new FeatureInfoItem(feature, index, featureUserID));

			}
			cursor.close();
		}
		dbHelper.close();
		return pInfo;
	}

	/**
	 * Returns only rows whose priority equals type, which is bound as a string: type 2 runs
	 * "priority = ?" with "2". Items go through the six-argument constructor, so they carry
	 * feature, user id, priority, similarity set, name and time, keep index 0, and get no
	 * FaceFeature. A null type throws at type.toString().
	 */
	public List<FeatureInfoItem> getAllFeatureInfosLivenessByType(Integer type) {

		SQLiteDatabase db;
		Cursor cursor;
		List<FeatureInfoItem> pInfo = null;

		// counter, time2 and time only feed the closing log line. time2 keeps the first row's time
		// and time ends as the last row's, so rows timed A, B, C log first A and last C.
		int counter = 0;
		String time = null;
		String time2 = null;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			cursor = db.query("featureInfo", null,
					"priority = ?",
					new String[] { type.toString() }, null, null, null);

			if (null == cursor) {
				return null;
			}
			pInfo = new ArrayList<FeatureInfoItem>();
			while (cursor.moveToNext()) {

				int index = cursor.getInt(cursor
						.getColumnIndex("feature_index"));
				int featureUserID = cursor
						.getInt(cursor
								.getColumnIndex("id"));
				byte[] feature = cursor
						.getBlob(cursor
								.getColumnIndex("feature_data"));
				time = cursor.getString(cursor
						.getColumnIndex("time"));
				String sset = cursor.getString(cursor
						.getColumnIndex("similarity_set"));
				int priority = cursor.getInt(cursor
						.getColumnIndex("priority"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				pInfo.add(new FeatureInfoItem(feature, featureUserID, priority,
						sset, name, time));
				counter = counter + 1;

				if (counter == 1)
					time2 = time;

			}
			cursor.close();
		}
		Log.i("yunboa", "getAllFeatureInfosLivenessByType:" + type
				+ ",count:" + counter + ",timedebug:" + time2 + ",time last:"
				+ time);

		dbHelper.close();
		return pInfo;
	}

	/**
	 * Counts rows by stepping through a full-table cursor one row at a time; getDbFaceCnt2 gets
	 * the same number from a count query without loading the rows. Returns 0 when no database or
	 * cursor is available.
	 */
	public int getDbFaceCnt() {
		SQLiteDatabase db;
		Cursor cursor;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例

		if (db != null) {
			cursor = db.query("featureInfo", null, null, null,
					null, null, null);

			if (null == cursor) {

				return 0;
			}
			int count = 0;
			while (cursor.moveToNext()) {
				count++;
			}
			cursor.close();
			dbHelper.close();
			return count;
		}
		dbHelper.close();
		return 0;

	}

	/**
	 * queryNumEntries runs a count query; the count stays 0 when no database is returned.
	 */
	public long getDbFaceCnt2() {
		SQLiteDatabase db;
		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		long count = 0;

		if (db != null) {
			count = DatabaseUtils.queryNumEntries(db,
					"featureInfo");

		}
		dbHelper.close();
		return count;
	}
	
	//通过userId获取一个特征，只返回一个特征，如果查不到，则返回null
	public byte[] getFeatureByUserId(Integer userId) {
		SQLiteDatabase db;
		Cursor cursor;
		byte[] feature = null;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			cursor = db.query("featureInfo", null,
					"id = ?",
					new String[] { userId.toString() }, null, null, null);
			if (null == cursor) {

				return null;
			}
		
			// Exactly one match is required, so two or more rows with this id also give null.
			if (cursor.getCount() == 1) {

				cursor.moveToFirst();
				// Position 2 of the all-columns query is taken as the feature blob, which relies
				// on the table's column order.
				feature = cursor.getBlob(2);
			}
			cursor.close();
		}
		dbHelper.close();
		return feature;

	}

	/**
	 * Builds an item from the single row with this id, reading positions 2 to 5 as feature,
	 * priority, similarity set and name. User id, index and time are not set, so getFeatureUserID
	 * on the result gives 0, and no FaceFeature is built. Returns null when the id matches no row
	 * or several rows. When no database is returned, the empty item created up front is returned.
	 */
	public FeatureInfoItem getFeatureInfoByUserId(Integer userId) {
		SQLiteDatabase db;
		FeatureInfoItem fItem = new FeatureInfoItem();
		Cursor cursor;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			cursor = db.query("featureInfo", null,
					"id = ?",
					new String[] { userId.toString() }, null, null, null);

			if (null == cursor) {
				return null;
			}
			if (cursor.getCount() == 1) {

				cursor.moveToFirst();
				fItem.setFeature(cursor.getBlob(2));
				fItem.setmFeaturePriority(cursor.getInt(3));
				fItem.setmFeatureSimilaritySet(cursor.getString(4));
				fItem.setmFeatureName(cursor.getString(5));

			} else {
				fItem = null;
			}
			cursor.close();
		}
		dbHelper.close();
		return fItem;

	}

	// get user count by type
	public int getUserCountByType(Integer type) {
		SQLiteDatabase db;
		Cursor cursor;

		// Counts rows with this priority by stepping the cursor. Returns -1 only when the cursor
		// itself is null, and 0 when no database is returned.
		int counter = 0;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			cursor = db.query("featureInfo", null,
					"priority = ?",
					new String[] { type.toString() }, null, null, null);

			if (null == cursor) {
				return -1;
			}

			List<FeatureInfoItem> pInfo = new ArrayList<FeatureInfoItem>();
			while (cursor.moveToNext()) {
				counter = counter + 1;
			}
			cursor.close();
		}
		dbHelper.close();
		return counter;
	}

	/**
	 * Reads the name from position 5 of the single row with this id; zero or several matches leave
	 * it null. The second log line reports the outcome together with the match count.
	 */
	public String getUserNameByUserId(Integer userId) {
		SQLiteDatabase db;
		String name = null;
		Cursor cursor;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			cursor = db.query("featureInfo", null,
					"id = ?",
					new String[] { userId.toString() }, null, null, null);

			if (null == cursor) {
				return null;
			}

			if (cursor.getCount() == 1) {

				cursor.moveToFirst();
				name = cursor.getString(5);

				Log.e("yunboa", "FaceSearchDBManager getUserNameByUserId 111:"
						+ name);
			}
			Log.e("yunboa", "FaceSearchDBManager getUserNameByUserId 222: "
					+ name + ",cursor count:" + cursor.getCount());
			cursor.close();
		}
		dbHelper.close();
		return name;

	}
	/**
	 * Writes all six columns inside one transaction. It is marked successful only after
	 * executeInsert returns, and finally always ends it and closes the helper, so an exception
	 * rolls the row back. executeInsert gives the new row id or -1, and -1 maps to false. The
	 * three strings go through bindString, which throws on null, so name, similarity set and time
	 * must be set first.
	 */
	public boolean insertFeatureInfos(FeatureInfoItem featureInfo) {

		SQLiteDatabase db;
		long retVal = 0;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		db.beginTransaction();
		try {
			SQLiteStatement stat = db
					.compileStatement("INSERT INTO featureInfo(id,feature_data,priority,similarity_set,name,time) VALUES(?,?,?,?,?,?);");
			stat.bindLong(1, featureInfo.getFeatureUserID());
			stat.bindBlob(2, featureInfo.getFeature());
			stat.bindLong(3, featureInfo.getmFeaturePriority());
			stat.bindString(4, featureInfo.getmFeatureSimilaritySet());
			stat.bindString(5, featureInfo.getmFeatureName());
			stat.bindString(6, featureInfo.getmFeatureTime());
			retVal = stat.executeInsert();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbHelper.close();
		}
		return (retVal != -1);

	}

	/**
	 * Stores only the user id and feature bytes; priority, similarity set, name and time get
	 * whatever the table supplies for omitted columns. Transaction handling and the result follow
	 * the six-column overload.
	 */
	public boolean insertFeatureInfos(FeatureInfoItem featureInfo, int live) {

		SQLiteDatabase db;
		long retVal = 0;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		db.beginTransaction();
		try {
			SQLiteStatement stat = db
					.compileStatement("INSERT INTO featureInfo(id,feature_data) VALUES(?,?);");
			stat.bindLong(1, featureInfo.getFeatureUserID());
			stat.bindBlob(2, featureInfo.getFeature());
			retVal = stat.executeInsert();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbHelper.close();
		}
		return (retVal != -1);

	}

	/**
	 * Six-column insert for a FeatureInfoItem2, with the same transaction handling and the same
	 * non-null rule for its three strings as insertFeatureInfos.
	 */
	public boolean insertFeatureInfos2(FeatureInfoItem2 featureInfo) {

		SQLiteDatabase db;
		long retVal = 0;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		db.beginTransaction();
		try {
			SQLiteStatement stat = db
					.compileStatement("INSERT INTO featureInfo(id,feature_data,priority,similarity_set,name,time) VALUES(?,?,?,?,?,?);");
			stat.bindLong(1, featureInfo.getFeatureUserID());
			stat.bindBlob(2, featureInfo.getFeature());
			stat.bindLong(3, featureInfo.getmFeaturePriority());
			stat.bindString(4, featureInfo.getmFeatureSimilaritySet());
			stat.bindString(5, featureInfo.getmFeatureName());
			stat.bindString(6, featureInfo.getmFeatureTime());
			retVal = stat.executeInsert();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbHelper.close();
		}
		return (retVal != -1);

	}

	/**
	 * Two-column insert for a FeatureInfoItem2, storing only its id and feature bytes.
	 */
	public boolean insertFeatureInfos2(FeatureInfoItem2 featureInfo, int live) {

		SQLiteDatabase db;
		long retVal = 0;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		db.beginTransaction();
		try {
			SQLiteStatement stat = db
					.compileStatement("INSERT INTO featureInfo(id,feature_data) VALUES(?,?);");
			stat.bindLong(1, featureInfo.getFeatureUserID());
			stat.bindBlob(2, featureInfo.getFeature());
			retVal = stat.executeInsert();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbHelper.close();
		}
		return (retVal != -1);

	}
	/**
	 * Inserts each item's id and feature in one transaction, rebinding the same compiled statement
	 * for every item. The result reflects only the last executeInsert: if the first of three
	 * returns -1 and the other two succeed, the result is true. An empty list runs no insert and
	 * returns true. An exception on any item rolls back the whole batch.
	 */
	public boolean insertMultiFeatureInfos(List<FeatureInfoItem> multiFeatureInfo) {

		SQLiteDatabase db;
		long retVal = 0;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例

		db.beginTransaction();
		try {
			SQLiteStatement stat = db
					.compileStatement("INSERT INTO featureInfo(id,feature_data) VALUES(?,?);");
			for (int i = 0; i < multiFeatureInfo.size(); i++) {
				stat.bindLong(1, multiFeatureInfo.get(i).getFeatureUserID());
				stat.bindBlob(2, multiFeatureInfo.get(i).getFeature());
				retVal = stat.executeInsert();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbHelper.close();
		}
		return (retVal != -1);

	}

	/**
	 * Passing no where clause deletes every row; the table itself remains.
	 */
	public void removeAllFeatureInfo() {
		SQLiteDatabase db;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			db.delete("featureInfo", null, null);
		}
		dbHelper.close();
	}
//通过UserId,删除一条数据库数据
	public boolean removeFeatureInfo(Integer userId) {
		SQLiteDatabase db;
		// Set to true only when at least one row with this id was deleted; it stays false when
		// none matched or no database was returned.
		boolean ret = false;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			if (db.delete(
					"featureInfo",
					"id = ?",
					new String[] { userId.toString() }) != 0) {
				ret = true;
			}

		}
		dbHelper.close();
		return ret;
	}

	/**
	 * Sets priority and time on rows with this id and returns how many rows changed: 0 when the id
	 * is absent, -1 when no database was returned. ContentValues stores a null time as SQL NULL.
	 */
	public int updateFeaturePriorityAndTimeInfo(Integer userId, int priority,
			String time) {
		SQLiteDatabase db;
		int number = -1;
		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("priority", priority);
			values.put("time", time);
			number = db.update("featureInfo", values,
					"id = ?",
					new String[] { userId.toString() });
		}
		dbHelper.close();
		return number;

	}

	/**
	 * Updates similarity_set alone; the return value means the same as in
	 * updateFeaturePriorityAndTimeInfo.
	 */
	public int updateSimilaritySetInfo(Integer userId, String sSet) {
		SQLiteDatabase db;
		int number = -1;

		db = dbHelper.getWritableDatabase(); // 获取数据库实例
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("similarity_set", sSet);
			number = db.update("featureInfo", values,
					"id = ?",
					new String[] { userId.toString() });
		}
		dbHelper.close();
		return number;
	}

	/** The stored features grouped by priority: the lists of priority 1, 2 and 3, in that order. */
	public List<List> createAllGroups() {
		List<List> groups = new ArrayList<>();
		// Each priority is read by a separate call, so the database is opened and closed three
		// times; index 0 of the result holds priority 1.
		for (int priority = 1; priority <= 3; priority++) {
			List<FeatureInfoItem> items = getAllFeatureInfosLivenessByType(priority);
			// A null read becomes an empty list, so the result always has three entries: with no
			// priority-2 rows, groups.get(1) is empty.
			groups.add(items == null ? new ArrayList<FeatureInfoItem>() : items);
		}
		return groups;
	}
}
