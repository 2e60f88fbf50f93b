/*
 * Maps FaceInfo objects to the FACE_INFO table for greenDAO; each row ties a face id, a person id,
 * a face token and an image path to an auto-increment key. Column order in createTable, statement
 * slots (ordinal+1) in bindValues and cursor positions (offset+ordinal) in readEntity all follow
 * Properties. Every column other than the key may be NULL, and the row id from an insert is
 * written back as the entity's id.
 */
package com.lantedor.android.tdxface.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.lantedor.android.tdxface.db.FaceInfo;

/**
 * DAO for table "FACE_INFO".
 */
public class FaceInfoDao extends AbstractDao<FaceInfo, Long> {

    public static final String TABLENAME = "FACE_INFO";

    /**
     * Properties of entity FaceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The column name _id makes the key the SQLite rowid alias.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property faceId = new Property(1, String.class, "faceId", false, "FACE_ID");
        /**
         * personId is plain text and not declared as a foreign key, so a person's rows are found
         * by querying this column.
         */
        public final static Property personId = new Property(2, String.class, "personId", false, "PERSON_ID");
        /**
         * faceToken is TEXT here, while FACE_RECOGNITION_RECORD stores its faceToken as a BLOB.
         */
        public final static Property faceToken = new Property(3, String.class, "faceToken", false, "FACE_TOKEN");
        public final static Property imgPath = new Property(4, String.class, "imgPath", false, "IMG_PATH");
        public final static Property createTime = new Property(5, Long.class, "createTime", false, "CREATE_TIME");
    }


    public FaceInfoDao(DaoConfig config) {
        super(config);
    }
    
    public FaceInfoDao(DaoConfig config, FaceDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so a second call on an existing table is a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FACE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"FACE_ID\" TEXT," + // 1: faceId
                "\"PERSON_ID\" TEXT," + // 2: personId
                "\"FACE_TOKEN\" TEXT," + // 3: faceToken
                "\"IMG_PATH\" TEXT," + // 4: imgPath
                "\"CREATE_TIME\" INTEGER);"); // 5: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FaceInfo entity) {
        // Clearing the bindings first is what turns each skipped null field into NULL; otherwise
        // the slot would keep the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, and SQLite then assigns the next AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }

        String faceId = entity.getFaceId();
        if (faceId != null) {
            stmt.bindString(2, faceId);
        }

        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(3, personId);
        }

        String faceToken = entity.getFaceToken();
        if (faceToken != null) {
            stmt.bindString(4, faceToken);
        }

        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(5, imgPath);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FaceInfo entity) {
        // Same slot order for SQLiteStatement; both bindValues methods must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String faceId = entity.getFaceId();
        if (faceId != null) {
            stmt.bindString(2, faceId);
        }

        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(3, personId);
        }

        String faceToken = entity.getFaceToken();
        if (faceToken != null) {
            stmt.bindString(4, faceToken);
        }

        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(5, imgPath);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block; NULL yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FaceInfo readEntity(Cursor cursor, int offset) {
        // All six columns are nullable, so each is null-checked before reading.
        FaceInfo entity = new FaceInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // faceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // personId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // faceToken
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imgPath
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FaceInfo entity, int offset) {
        // Overwrites every field of the given instance, so stale values never survive a reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFaceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPersonId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFaceToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImgPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FaceInfo entity, long rowId) {
        // Copies the rowid of the new row into the entity so it can be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FaceInfo entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FaceInfo entity) {
        // A non-null id is the sign that the entity has been stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
