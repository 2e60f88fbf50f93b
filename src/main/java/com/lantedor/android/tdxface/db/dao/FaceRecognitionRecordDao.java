/*
 * Maps FaceRecognitionRecord objects to the FACE_RECOGNITION_RECORD table for greenDAO; each row
 * holds one recognition outcome with its scores, thresholds, image path, face token bytes and
 * callback result. Properties fixes fifteen ordinals. createTable lays out the columns in that
 * order, bindValues writes each to slot ordinal+1, and readEntity reads it from offset+ordinal.
 * recognitionResult and callbackResult are primitive ints, so their columns are NOT NULL and they
 * are always bound. Every other value may be null and is then left unbound. After an insert the
 * row id becomes the entity's id.
 */
package com.lantedor.android.tdxface.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.lantedor.android.tdxface.db.FaceRecognitionRecord;

/**
 * DAO for table "FACE_RECOGNITION_RECORD".
 */
public class FaceRecognitionRecordDao extends AbstractDao<FaceRecognitionRecord, Long> {

    public static final String TABLENAME = "FACE_RECOGNITION_RECORD";

    /**
     * Properties of entity FaceRecognitionRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is INTEGER PRIMARY KEY AUTOINCREMENT, the rowid alias that updateKeyAfterInsert
         * copies back.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive int, so the column is NOT NULL and every record carries a value.
         */
        public final static Property recognitionResult = new Property(1, int.class, "recognitionResult", false, "RECOGNITION_RESULT");
        public final static Property type = new Property(2, String.class, "type", false, "TYPE");
        /**
         * Stored as a BLOB of raw bytes, unlike the TEXT faceToken in FACE_INFO and FACE_FEATURE.
         */
        public final static Property faceToken = new Property(3, byte[].class, "faceToken", false, "FACE_TOKEN");
        public final static Property personId = new Property(4, String.class, "personId", false, "PERSON_ID");
        public final static Property imgPath = new Property(5, String.class, "imgPath", false, "IMG_PATH");
        /**
         * The four score and threshold properties are Float and map to REAL columns; a null score
         * is stored as NULL, not 0.
         */
        public final static Property searchScore = new Property(6, Float.class, "searchScore", false, "SEARCH_SCORE");
        public final static Property searchThreshold = new Property(7, Float.class, "searchThreshold", false, "SEARCH_THRESHOLD");
        public final static Property livenessScore = new Property(8, Float.class, "livenessScore", false, "LIVENESS_SCORE");
        public final static Property livenessThreshold = new Property(9, Float.class, "livenessThreshold", false, "LIVENESS_THRESHOLD");
        /**
         * Like recognitionResult, a primitive int in a NOT NULL column.
         */
        public final static Property callbackResult = new Property(10, int.class, "callbackResult", false, "CALLBACK_RESULT");
        public final static Property attach = new Property(11, String.class, "attach", false, "ATTACH");
        /**
         * Nullable Integer stored in an INTEGER column.
         */
        public final static Property mask = new Property(12, Integer.class, "mask", false, "MASK");
        /**
         * temperature is kept as text; this DAO does no numeric conversion.
         */
        public final static Property temperature = new Property(13, String.class, "temperature", false, "TEMPERATURE");
        public final static Property createTime = new Property(14, Long.class, "createTime", false, "CREATE_TIME");
    }


    public FaceRecognitionRecordDao(DaoConfig config) {
        super(config);
    }
    
    public FaceRecognitionRecordDao(DaoConfig config, FaceDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; without it, creating an existing
        // table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FACE_RECOGNITION_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"RECOGNITION_RESULT\" INTEGER NOT NULL," + // 1: recognitionResult
                "\"TYPE\" TEXT," + // 2: type
                "\"FACE_TOKEN\" BLOB," + // 3: faceToken
                "\"PERSON_ID\" TEXT," + // 4: personId
                "\"IMG_PATH\" TEXT," + // 5: imgPath
                "\"SEARCH_SCORE\" REAL," + // 6: searchScore
                "\"SEARCH_THRESHOLD\" REAL," + // 7: searchThreshold
                "\"LIVENESS_SCORE\" REAL," + // 8: livenessScore
                "\"LIVENESS_THRESHOLD\" REAL," + // 9: livenessThreshold
                "\"CALLBACK_RESULT\" INTEGER NOT NULL," + // 10: callbackResult
                "\"ATTACH\" TEXT," + // 11: attach
                "\"MASK\" INTEGER," + // 12: mask
                "\"TEMPERATURE\" TEXT," + // 13: temperature
                "\"CREATE_TIME\" INTEGER);"); // 14: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACE_RECOGNITION_RECORD\"";
        // Drops the table with all its records; IF EXISTS avoids an error when the table is
        // already gone.
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FaceRecognitionRecord entity) {
        // Clearing matters because nulls are skipped: a cleared slot inserts NULL, while an
        // uncleared one would reuse the previous record's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // For a null id the bind is skipped, so slot 1 stays NULL and SQLite picks the next
            // AUTOINCREMENT key.
            stmt.bindLong(1, id);
        }
        // No null check: recognitionResult is a primitive and the column rejects NULL.
        stmt.bindLong(2, entity.getRecognitionResult());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        byte[] faceToken = entity.getFaceToken();
        if (faceToken != null) {
            // The token bytes go in as a BLOB at slot 4, which is ordinal 3 + 1.
            stmt.bindBlob(4, faceToken);
        }

        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(5, personId);
        }

        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(6, imgPath);
        }

        Float searchScore = entity.getSearchScore();
        if (searchScore != null) {
            // The float widens to double exactly for the REAL column, and reading it back with
            // getFloat returns the same float, e.g. 0.85f survives the round trip unchanged.
            stmt.bindDouble(7, searchScore);
        }

        Float searchThreshold = entity.getSearchThreshold();
        if (searchThreshold != null) {
            stmt.bindDouble(8, searchThreshold);
        }

        Float livenessScore = entity.getLivenessScore();
        if (livenessScore != null) {
            stmt.bindDouble(9, livenessScore);
        }

        Float livenessThreshold = entity.getLivenessThreshold();
        if (livenessThreshold != null) {
            stmt.bindDouble(10, livenessThreshold);
        }
        // callbackResult is always bound, like recognitionResult.
        stmt.bindLong(11, entity.getCallbackResult());

        String attach = entity.getAttach();
        if (attach != null) {
            stmt.bindString(12, attach);
        }

        Integer mask = entity.getMask();
        if (mask != null) {
            // The Integer unboxes to int and widens to long for bindLong.
            stmt.bindLong(13, mask);
        }

        String temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindString(14, temperature);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            // Slot 15 is the last one; adding a column means extending this sequence, createTable,
            // Properties and both readEntity methods in step.
            stmt.bindLong(15, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FaceRecognitionRecord entity) {
        // SQLiteStatement twin of the method above with identical slot order; the two must stay in
        // sync.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRecognitionResult());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        byte[] faceToken = entity.getFaceToken();
        if (faceToken != null) {
            stmt.bindBlob(4, faceToken);
        }

        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(5, personId);
        }

        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(6, imgPath);
        }

        Float searchScore = entity.getSearchScore();
        if (searchScore != null) {
            stmt.bindDouble(7, searchScore);
        }

        Float searchThreshold = entity.getSearchThreshold();
        if (searchThreshold != null) {
            stmt.bindDouble(8, searchThreshold);
        }

        Float livenessScore = entity.getLivenessScore();
        if (livenessScore != null) {
            stmt.bindDouble(9, livenessScore);
        }

        Float livenessThreshold = entity.getLivenessThreshold();
        if (livenessThreshold != null) {
            stmt.bindDouble(10, livenessThreshold);
        }
        stmt.bindLong(11, entity.getCallbackResult());

        String attach = entity.getAttach();
        if (attach != null) {
            stmt.bindString(12, attach);
        }

        Integer mask = entity.getMask();
        if (mask != null) {
            stmt.bindLong(13, mask);
        }

        String temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindString(14, temperature);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(15, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from this entity's first column; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FaceRecognitionRecord readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, since the primitive getters cannot
        // return null.
        FaceRecognitionRecord entity = new FaceRecognitionRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // recognitionResult
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // faceToken
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // personId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imgPath
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // searchScore
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // searchThreshold
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // livenessScore
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // livenessThreshold
            cursor.getInt(offset + 10), // callbackResult
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // attach
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // mask
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // temperature
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FaceRecognitionRecord entity, int offset) {
        // Fills an existing instance from the same positions as the constructor call above,
        // replacing every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // The two NOT NULL int columns are read without an isNull check.
        entity.setRecognitionResult(cursor.getInt(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFaceToken(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setPersonId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImgPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Worked position: searchScore has ordinal 6, so it is bound to slot 7 and read from
        // offset+6.
        entity.setSearchScore(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setSearchThreshold(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setLivenessScore(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setLivenessThreshold(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setCallbackResult(cursor.getInt(offset + 10));
        entity.setAttach(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMask(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setTemperature(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreateTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FaceRecognitionRecord entity, long rowId) {
        // Copies the new rowid into the entity so a later update or delete finds this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FaceRecognitionRecord entity) {
        // A null entity returns null instead of reading an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FaceRecognitionRecord entity) {
        // A null id means the record has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
