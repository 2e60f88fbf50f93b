/*
 * Supplies the open helper that DatabaseManager builds. When the schema version rises, onUpgrade
 * hands the whole migration to MigrationHelper. The listener callbacks route its table rebuild to
 * the drop and create methods of DaoMaster. Only the tables of the listed Dao classes are handed
 * to the migration.
 */
package com.lantedor.android.tdxface.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lantedor.android.tdxface.db.dao.AdInfoDao;
import com.lantedor.android.tdxface.db.dao.DaoMaster;
import com.lantedor.android.tdxface.db.dao.FaceFeatureDao;
import com.lantedor.android.tdxface.db.dao.FaceInfoDao;
import com.lantedor.android.tdxface.db.dao.FaceRecognitionRecordDao;
import com.lantedor.android.tdxface.db.dao.PersonInfoDao;
import com.lantedor.android.tdxface.db.dao.PersonPasstimeDao;

import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper whose upgrade path hands all six Dao classes to MigrationHelper.migrate, along with callbacks that
 * drop and create tables.
 */
public class TdxfaceOpenHelper extends DaoMaster.OpenHelper {
    /**
     * Passing a null factory makes SQLite use its default cursor factory.
     */
    public TdxfaceOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // A table whose Dao class is missing from this list is not passed to the migration; when a
        // Dao is added to DaoMaster, it must be listed here too.
        MigrationHelper.migrate(db,
                new MigrationHelper.ReCreateAllTableListener() {
                    @Override
                    public void onDropAllTables(Database database, boolean ifExists) {
                        // The ifExists flag comes from the library and is passed through
                        // unchanged, so the drop covers every table that DaoMaster defines.
                        DaoMaster.dropAllTables(database, ifExists);
                    }

                    @Override
                    public void onCreateAllTables(Database database, boolean ifNotExists) {
                        //创建所有表
                        DaoMaster.createAllTables(database, ifNotExists);

                    }
                }, PersonInfoDao.class, FaceInfoDao.class, PersonPasstimeDao.class,
                FaceRecognitionRecordDao.class, FaceFeatureDao.class, AdInfoDao.class);

    }
}
