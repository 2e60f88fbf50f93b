/*
 * Wraps SQLite access to a users table holding _id, person_id and name. Every public query or
 * change method calls open, which takes a ReentrantLock and gets a writable database from
 * MySQLiteHelper. It then runs one statement and calls close, which closes the helper and releases
 * the lock. This keeps threads that share one instance from using the database at the same time.
 */
package com.brivilin.facesdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataSource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Projection used by getAllUser; its order fixes which cursor index holds which value.
	 */
	private String[] columns = {
			"_id",
			"person_id",
			"name"
			};

	/**
	 * Held from open until close. A thread that calls open twice has to call close twice before
	 * others can proceed.
	 */
	private Lock lock = new ReentrantLock();

	/**
	 * DataSource Constructor
	 * @param context
	 */
	public DataSource(Context context) {
		this.dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * clear users table
	 */
	public void clearTable() {
		open();
		// Only rows matching person_id > -1 are deleted; rows whose person_id is NULL never match
		// and stay.
		database.delete("users", "person_id" + ">?", new String[] {"-1"});
		close();
	}

	/**
	 * Close database connection
	 */
	public void close() {
		this.dbHelper.close();
		lock.unlock();
	}

	/**
	 * delete all users and reset the auto increment.
	 */
	public boolean deleteAllUser(){
		try {
			open();
			String sql = "delete from users";
			database.execSQL(sql);
			// Resetting the users entry in sqlite_sequence makes an AUTOINCREMENT key, if the
			// table uses one, start again from 1.
			sql = "update sqlite_sequence set seq = 0 where name =  'users'";
			database.execSQL(sql);
			close();
			return true;
		}catch (SQLException e){
			// close still runs on an SQLException, so the lock from open is released and false is
			// returned.
			close();
			return false;
		}
	}

	/**
	 * delete user from database with assigned user_id
	 * @param user_id
	 * @return
	 */
	public int deleteByUserId(String user_id){
		this.open();
		// Matches on _id, not person_id. Returns the number of rows removed, 0 when none match.
		int deletedNum = database.delete("users", "_id" + "=?", new String[] {user_id});
		this.close();
		return deletedNum;
	}

	/**
	 * Get all User in the users table
	 * @return
	 */
	public List<User> getAllUser() {
		this.open();
		List<User> userList = new ArrayList<User>();
		Cursor cursor = this.database.query("users", this.columns, null, null, null, null, null, null);

		// On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
		// returned.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			User user = new User();
			// Only _id and person_id are copied; name stays unset on every returned User.
			user.setUser_id(cursor.getString(0));
			user.setPersonId(cursor.getString(1));
			userList.add(user);
			cursor.moveToNext();
		}

		cursor.close();
		this.close();
		return userList;
	}

	/**
	 * Query one user with personId
	 * @param personId
	 * @return
	 */
	public User getUserByPersonId(String personId) {
		this.open();
		User user = new User();
		// A null projection returns all columns, so indices 0, 1 and 2 depend on the table's
		// column order.
		Cursor cursor = this.database.query("users", null, "person_id" + " = ?" ,new String[] { personId }, null, null, null);
		// Both no match and more than one match produce null.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			user.setUser_id(cursor.getString(0));
			user.setPersonId(cursor.getString(1));
			user.setName(cursor.getString(2));
		} else {
			user=null;
		}
		cursor.close();
		this.close();
		return user;
	}

	/**
	 * Query one user with userId
	 * @param userId
	 * @return
	 */
	public User getUserByUserId(String userId) {
		this.open();
		User user = new User();
		Cursor cursor = this.database.query("users", null, "_id" + " = ?" ,new String[] { userId }, null, null, null);
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			user.setUser_id(cursor.getString(0));
			user.setPersonId(cursor.getString(1));
			user.setName(cursor.getString(2));
		} else {
			user=null;
		}

		cursor.close();
		this.close();
		return user;
	}

	/**
	 * Query userId with personId
	 * @param personId
	 * @return
	 */
	public int getUserIdByPersonId(int personId) {
		this.open();
		int ret = -1;
		Cursor cursor = this.database.query("users", null, "person_id" + " = ?" ,new String[] { String.valueOf(personId) }, null, null, null);
		// Returns -1 unless exactly one row has this person_id; the _id text is parsed as an int.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			ret = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		this.close();
		return ret;
	}


	/**
	 * Insert user into database
	 * @param user
	 * @return
	 */
	public long insert(User user){
		this.open();
		ContentValues values = new ContentValues();
		values.put("_id", user.getUser_id());
		values.put("person_id", user.getPersonId());
		values.put("name", user.getName());
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		long insertId = database.insert("users", null, values);
		this.close();
		return insertId;
	}


	/**
	 * Open database connection
	 */
	public void open() {
		lock.lock();
		this.database = this.dbHelper.getWritableDatabase();
	}
}
