/*
 * Creates and upgrades the SQLite table featureInfo, which stores face feature blobs with a user
 * id, priority, similarity set, name and time. SQLiteOpenHelper calls onCreate for a new database
 * file and onUpgrade when the constructor's version is higher than the stored one. onUpgrade does
 * not look at version numbers. It asks columnExists about each later column and adds any that is
 * missing, so running it again on an up-to-date table changes nothing.
 */
package com.brivilin.facesdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FaceSearchDBHelper extends SQLiteOpenHelper {

    public final static String FEATUREINFO_TABLE_NAME = "featureInfo";
    public static final String USER_ID = "id";
    public static final String FEATURE_DATA = "feature_data";
    public static final String FEATURE_INDEX = "feature_index";
    public static final String FACE_RECT = "face_rect";
    public static final String THUMBNAIL_PATH = "thumbnail_path";
    public static final String IMAGE_PATH = "image_path";
    public static final String PRIORITY = "priority";
    public static final String SET = "similarity_set";
    public static final String NAME = "name";
    public static final String TIME = "time";

    public FaceSearchDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // feature_index is the autoincrementing key, so one user id can own many feature rows. The
        // time column is declared with no type.
        String DATABASE_CREATE_USER = "CREATE TABLE " + FEATUREINFO_TABLE_NAME +
                " ( " + FEATURE_INDEX + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                USER_ID + " INTEGER, " +FEATURE_DATA+ " BLOB NOT NULL," +
                PRIORITY + " INTEGER, " +SET+ " STRING,"+
                NAME + " STRING,"+TIME+");";
        sqLiteDatabase.execSQL(DATABASE_CREATE_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*
         * 检查每个字段是否存在，不存在则用 ALTER TABLE 为表增加该字段。
         */
        System.currentTimeMillis();
        // The DEFAULT 1 clause gives every existing row a priority of 1 when the column is added.
        if(!columnExists(db, FEATUREINFO_TABLE_NAME, PRIORITY)){
            db.execSQL("ALTER TABLE " + FEATUREINFO_TABLE_NAME
                    + " ADD " + PRIORITY + " INTERGER"+" " +
                    " DEFAULT 1");
        }
        if(!columnExists(db, FEATUREINFO_TABLE_NAME, SET)){
            db.execSQL("ALTER TABLE " + FEATUREINFO_TABLE_NAME
                    + " ADD " + SET + " STRING" + " ");
        }
        if(!columnExists(db, FEATUREINFO_TABLE_NAME, NAME)){
            db.execSQL("ALTER TABLE " + FEATUREINFO_TABLE_NAME
                    + " ADD " + NAME + " STRING" + " ");
        }

        if(!columnExists(db, FEATUREINFO_TABLE_NAME, TIME)){
            db.execSQL("ALTER TABLE " + FEATUREINFO_TABLE_NAME
                    + " ADD " + TIME + " STRING" + " ");
        }
    }

    /**
     * 检查某张表中的某个字段名是否存在
     * @param db
     * @param tableName 表名
     * @param columnName 字段
     * @return
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            //不取任何行，只获取列信息
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",null);

            if (cursor != null && cursor.getColumnIndex(columnName) != -1){
                flag = true;
            }
        } catch(Exception e) {
            // Any failure, such as a missing table, is logged and reported as false, so the caller
            // would then try to add the column.
            Log.e("FaceSearchDBHelper","check Column Exist..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return flag;
    }
}
