/*
 * Opens the app's single SQLite database and keeps the greenDAO DaoMaster and FaceDaoSession in
 * static fields that the whole process shares. Callers get the singleton, call init once with a
 * Context, and then read the session through the static getDaoSession. Where the database file
 * lives is decided when the helper is built: a root path on rooted devices, an external path when
 * storage is mounted and writable, or otherwise the app's default directory. recreateTables does
 * the same lazy setup and then rebuilds every table.
 */
package com.lantedor.android.tdxface.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lantedor.android.core.database.RootDataContext;
import com.lantedor.android.core.database.SdCardContext;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.DeviceUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.tdxface.db.dao.DaoMaster;
import com.lantedor.android.tdxface.db.dao.FaceDaoSession;
import com.lantedor.android.tdxface.util.PathManager;

/**
 * 数据库管理工具类，负责初始化数据库、重建数据表
 */

public final class DatabaseManager {
    //数据库基础类
    private TdxfaceOpenHelper openHelper;
    //数据库对象
    private static SQLiteDatabase database;
    //实例化数据库
    private static DaoMaster daoMaster;
    //操作数据库
    private static FaceDaoSession daoSession;

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile  DatabaseManager instance = null;

    private DatabaseManager() {

    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                // Checked again under the lock so that two threads which both saw null do not each
                // build an instance.
                if (instance  == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance ;
    }

    /**
     * Returns null until init has run.
     */
    public static FaceDaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Each step runs only while its field is null, in the order helper, writable database,
     * DaoMaster, session, because each one needs the one before it; repeated calls reuse what
     * already exists.
     */
    public void init(Context context) {
        if (openHelper == null) {
            openHelper = createOpenHelper(context);
            database = openHelper.getWritableDatabase();
        }
        if (daoMaster == null) {
            daoMaster = new DaoMaster(database);
        }
        if (daoSession == null) {
            daoSession = daoMaster.newSession();
        }
    }

    private Context context;

    /**
     * The branches are tried in order, so a rooted device uses the root path even when external
     * storage is writable.
     */
    private TdxfaceOpenHelper createOpenHelper(Context context) {
        //按设备情况选择数据库存放位置：root路径、SD卡或应用默认目录
        if (DeviceUtils.isRooted()) {
            String dbPath = PathManager.getInstance().getRootDbPath();
            context = new RootDataContext(context.getApplicationContext(), dbPath, null);
            Logger.withTag("DbUtils").log("db path=" + dbPath);
        } else if (StorageUtils.isMounted() && StorageUtils.isWritable()) {
            String dbPath = PathManager.getInstance().getDbPath();
            context = new SdCardContext(context.getApplicationContext(), dbPath, null);
            Logger.withTag("DbUtils").log("db path=" + dbPath);
        } else {
            context = context.getApplicationContext();
            Logger.withTag("DbUtils").log("db path=/data/data/appname");
        }

        this.context = context;

        return new TdxfaceOpenHelper(context, "tdxface_db", null);
    }


    /**
     * 重新创建表
     * Recreate all table
     */
    public void recreateTables(Context context) {
        if (openHelper == null) {
            openHelper = createOpenHelper(context);
        }

        if (database == null) {
            database = openHelper.getWritableDatabase();
        }

        if (daoMaster == null) {
            daoMaster = new DaoMaster(database);
        }

        // Drop runs with ifExists and create with ifNotExists, so every table is emptied of all
        // rows and built again; daoSession is not rebuilt here.
        DaoMaster.dropAllTables(daoMaster.getDatabase(), true);
        DaoMaster.createAllTables(daoMaster.getDatabase(), true);
    }

}
