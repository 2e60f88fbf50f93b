/*
 * Creates and versions the SQLite file users.db. The schema exists only in onCreate, so any
 * version change drops the users table and recreates it empty.
 */
package com.brivilin.facesdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens DataSource's database, whose users table maps user ids (_id) to the engine's person ids.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "users.db";
    private static final int DATABASE_VERSION = 1;

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both person_id and name are text columns, matching the String fields of User.
        db.execSQL("create table users (_id integer primary key autoincrement, person_id text, name text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored mapping row before the table is recreated.
        db.execSQL("drop table if exists users");
        onCreate(db);
    }
}
