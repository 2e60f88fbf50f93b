/*
 * Maps FaceFeature objects to the FACE_FEATURE table for greenDAO. The table has no primary key
 * column, so the key type is Void: reading, getting and updating keys all yield null, and every
 * entity reports having no key. Columns, statement slots and cursor offsets follow the ordinal
 * order in Properties, and the feature bytes are kept as a BLOB.
 */
package com.lantedor.android.tdxface.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.lantedor.android.tdxface.db.FaceFeature;

/**
 * DAO for table "FACE_FEATURE".
 */
public class FaceFeatureDao extends AbstractDao<FaceFeature, Void> {

    public static final String TABLENAME = "FACE_FEATURE";

    /**
     * Properties of entity FaceFeature.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals start at the token because there is no _id column, so slot 1 is faceToken, not
         * an id.
         */
        public final static Property faceToken = new Property(0, String.class, "faceToken", false, "FACE_TOKEN");
        public final static Property feature = new Property(1, byte[].class, "feature", false, "FEATURE");
        public final static Property imagePath = new Property(2, String.class, "imagePath", false, "IMAGE_PATH");
    }


    public FaceFeatureDao(DaoConfig config) {
        super(config);
    }
    
    public FaceFeatureDao(DaoConfig config, FaceDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No key or constraint is declared, so the same faceToken can appear in several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"FACE_FEATURE\" (" + //
                "\"FACE_TOKEN\" TEXT," + // 0: faceToken
                "\"FEATURE\" BLOB," + // 1: feature
                "\"IMAGE_PATH\" TEXT);"); // 2: imagePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACE_FEATURE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FaceFeature entity) {
        // Clearing first makes skipped null fields bind as NULL instead of keeping values from the
        // previous use of the statement.
        stmt.clearBindings();

        String faceToken = entity.getFaceToken();
        if (faceToken != null) {
            stmt.bindString(1, faceToken);
        }

        byte[] feature = entity.getFeature();
        if (feature != null) {
            // The byte array is bound as given; a null array leaves the FEATURE column NULL.
            stmt.bindBlob(2, feature);
        }

        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(3, imagePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FaceFeature entity) {
        // Mirror of the method above for SQLiteStatement; keep the two in the same order.
        stmt.clearBindings();

        String faceToken = entity.getFaceToken();
        if (faceToken != null) {
            stmt.bindString(1, faceToken);
        }

        byte[] feature = entity.getFeature();
        if (feature != null) {
            stmt.bindBlob(2, feature);
        }

        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(3, imagePath);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read at offset.
        return null;
    }    

    @Override
    public FaceFeature readEntity(Cursor cursor, int offset) {
        // Columns are read at offset, offset+1 and offset+2 in ordinal order.
        FaceFeature entity = new FaceFeature( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // faceToken
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // feature
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // imagePath
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FaceFeature entity, int offset) {
        entity.setFaceToken(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFeature(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setImagePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /**
     * rowId is discarded and the entity is left unchanged.
     */
    @Override
    protected final Void updateKeyAfterInsert(FaceFeature entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(FaceFeature entity) {
        // Returns null for every entity, so no entity maps to a key value.
        return null;
    }

    @Override
    public boolean hasKey(FaceFeature entity) {
        // Always false, so every entity looks unstored to greenDAO.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
