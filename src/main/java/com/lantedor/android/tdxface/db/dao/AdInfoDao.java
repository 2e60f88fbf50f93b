/*
 * Maps AdInfo objects to the AD_INFO SQLite table for greenDAO. Properties gives each column an
 * ordinal, and createTable lays the columns out in that order. The two bindValues methods write
 * fields to statement slot ordinal+1, and the readEntity methods read them back from cursor
 * position offset+ordinal, so all four must agree. After an insert the new row id becomes the
 * entity's id, and a null id marks an entity as not yet stored.
 */
package com.lantedor.android.tdxface.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.lantedor.android.tdxface.db.AdInfo;

/**
 * DAO for table "AD_INFO".
 * The ad id is kept in AdInfo.name (property adId), its type in AdInfo.type (adType) and its file in
 * AdInfo.imgPath (path).
 */
public class AdInfoDao extends AbstractDao<AdInfo, Long> {

    public static final String TABLENAME = "AD_INFO";

    /**
     * Properties of entity AdInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The column name _id makes the key the SQLite rowid alias that updateKeyAfterInsert
         * copies back.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property adId = new Property(1, String.class, "name", false, "NAME");
        public final static Property adType = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property path = new Property(3, String.class, "imgPath", false, "IMG_PATH");
        public final static Property status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property createTime = new Property(5, Long.class, "createTime", false, "CREATE_TIME");
        /**
         * sort is a primitive int, hence the NOT NULL column and the unconditional bind and read
         * below.
         */
        public final static Property sort = new Property(6, int.class, "sort", false, "SORT");
    }


    public AdInfoDao(DaoConfig config) {
        super(config);
    }
    
    public AdInfoDao(DaoConfig config, FaceDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is present; with false it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" INTEGER," + // 2: type
                "\"IMG_PATH\" TEXT," + // 3: imgPath
                "\"STATUS\" INTEGER," + // 4: status
                "\"CREATE_TIME\" INTEGER," + // 5: createTime
                "\"SORT\" INTEGER NOT NULL);"); // 6: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdInfo entity) {
        // Null fields are skipped rather than bound, so clearing first is what makes them NULL;
        // without it a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Slots are 1-based: ordinal 0 (id) goes to slot 1, and ordinal 6 (sort) goes to slot
            // 7.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }

        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(4, imgPath);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
        stmt.bindLong(7, entity.getSort());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdInfo entity) {
        // Same binding for the platform SQLiteStatement; any change to one bindValues must be made
        // to the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }

        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(4, imgPath);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
        stmt.bindLong(7, entity.getSort());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so id sits at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AdInfo readEntity(Cursor cursor, int offset) {
        AdInfo entity = new AdInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imgPath
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // createTime
        );
        // The generated constructor has no sort parameter, so sort is filled in afterwards.
        entity.setSort(cursor.getInt(offset + 6));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AdInfo entity, int offset) {
        // Refreshes an existing instance in place, overwriting every field, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setImgPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSort(cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AdInfo entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, rowId is the new key; storing it lets later updates
        // and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AdInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdInfo entity) {
        // An entity whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
