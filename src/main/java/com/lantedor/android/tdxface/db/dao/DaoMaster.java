/*
 * Sets up the greenDAO schema at version 1012 for six entity tables. Static helpers create or drop
 * every table, and the abstract OpenHelper creates them when the database file is first made. A
 * DaoMaster instance registers each DAO class, so newSession can hand the collected configurations
 * to a FaceDaoSession. The SQLiteDatabase constructor wraps the platform database in
 * StandardDatabase and delegates to the Database constructor, so both register the same six
 * classes.
 */
package com.lantedor.android.tdxface.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1012): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given both to the platform open helper and to the superclass; raising it makes the helper
     * take its upgrade path, which OpenHelper leaves to its subclasses.
     */
    public static final int SCHEMA_VERSION = 1012;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FaceFeatureDao.createTable(db, ifNotExists);
        FaceInfoDao.createTable(db, ifNotExists);
        FaceRecognitionRecordDao.createTable(db, ifNotExists);
        PersonInfoDao.createTable(db, ifNotExists);
        PersonPasstimeDao.createTable(db, ifNotExists);
        AdInfoDao.createTable(db, ifNotExists);
    }
    
    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        FaceFeatureDao.dropTable(db, ifExists);
        FaceInfoDao.dropTable(db, ifExists);
        FaceRecognitionRecordDao.dropTable(db, ifExists);
        PersonInfoDao.dropTable(db, ifExists);
        PersonPasstimeDao.dropTable(db, ifExists);
        AdInfoDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false for ifNotExists, since onCreate only runs on a database that has no
            // tables yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FaceFeatureDao.class);
        registerDaoClass(FaceInfoDao.class);
        registerDaoClass(FaceRecognitionRecordDao.class);
        registerDaoClass(PersonInfoDao.class);
        registerDaoClass(PersonPasstimeDao.class);
        registerDaoClass(AdInfoDao.class);
    }

    /**
     * Defaults to a session-scoped identity cache; each session clones the shared configurations,
     * so two sessions never share cached entities.
     */
    public FaceDaoSession newSession() {
        return new FaceDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public FaceDaoSession newSession(IdentityScopeType type) {
        return new FaceDaoSession(db, type, daoConfigMap);
    }

}
