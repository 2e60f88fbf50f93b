/*
 * Maps PersonPasstime objects to the PERSON_PASSTIME table through greenDAO, with four columns:
 * the auto-incremented _id, a PERSON_ID text, and START_TIME and END_TIME stored as text. Rows are
 * written by the bindValues overloads at parameters 1 to 4 and read back by readEntity from cursor
 * columns offset to offset plus 3. That order is fixed by the Properties ordinals and the CREATE
 * TABLE text. A row refers to a person only through the PERSON_ID string; the table declares no
 * foreign key or index.
 */
package com.lantedor.android.tdxface.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.lantedor.android.tdxface.db.PersonPasstime;

/**
 * DAO for table "PERSON_PASSTIME".
 */
public class PersonPasstimeDao extends AbstractDao<PersonPasstime, Long> {

    public static final String TABLENAME = "PERSON_PASSTIME";

    /**
     * Properties of entity PersonPasstime.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property personId = new Property(1, String.class, "personId", false, "PERSON_ID");
        /**
         * Start and end times are strings, not numbers, so comparisons on these columns in queries
         * compare text.
         */
        public final static Property startTime = new Property(2, String.class, "startTime", false, "START_TIME");
        public final static Property endTime = new Property(3, String.class, "endTime", false, "END_TIME");
    }


    public PersonPasstimeDao(DaoConfig config) {
        super(config);
    }
    
    public PersonPasstimeDao(DaoConfig config, FaceDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without IF NOT EXISTS this fails if the table is already present.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_PASSTIME\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"PERSON_ID\" TEXT," + // 1: personId
                "\"START_TIME\" TEXT," + // 2: startTime
                "\"END_TIME\" TEXT);"); // 3: endTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails with an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_PASSTIME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonPasstime entity) {
        // Cleared first since statements are reused; a null field then stays NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving id unbound on insert lets SQLite's AUTOINCREMENT pick the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(2, personId);
        }

        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(3, startTime);
        }

        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(4, endTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonPasstime entity) {
        // Mirrors the DatabaseStatement overload for the raw SQLiteStatement; its parameter
        // indexes must match.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(2, personId);
        }

        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(3, startTime);
        }

        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(4, endTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PersonPasstime readEntity(Cursor cursor, int offset) {
        // Column offset+1 is personId, offset+2 startTime and offset+3 endTime; any NULL column
        // becomes a null field.
        PersonPasstime entity = new PersonPasstime( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // personId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // startTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // endTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PersonPasstime entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPersonId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PersonPasstime entity, long rowId) {
        // Stores the rowid of the new row back on the entity, so it now counts as persisted for
        // hasKey and getKey.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PersonPasstime entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PersonPasstime entity) {
        // Throws if entity is null; false means the entity has no id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update methods rewrite existing rows of this table.
        return true;
    }
    
}
