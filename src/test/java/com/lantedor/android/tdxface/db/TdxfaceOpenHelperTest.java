package com.lantedor.android.tdxface.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantedor.android.tdxface.db.dao.DaoMaster;
import com.lantedor.android.tdxface.db.dao.FaceDaoSession;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TdxfaceOpenHelperTest {

    @Test
    public void upgradeKeepsPersonsAndAdsAndAddsNewColumns() {
        Context context = RuntimeEnvironment.getApplication();
        // A database of the version before, whose PERSON_INFO lacks CREATE_TIME.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "upgrade_db", null, DaoMaster.SCHEMA_VERSION - 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE PERSON_INFO (_id INTEGER PRIMARY KEY AUTOINCREMENT, PERSON_ID TEXT,"
                        + " NAME TEXT, ID_CARD TEXT, EXPIRE_TIME INTEGER)");
                db.execSQL("INSERT INTO PERSON_INFO (PERSON_ID, NAME, ID_CARD) VALUES ('p1', 'Ann', '42')");
                db.execSQL("CREATE TABLE AD_INFO (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, TYPE INTEGER,"
                        + " IMG_PATH TEXT, STATUS INTEGER, CREATE_TIME INTEGER, SORT INTEGER NOT NULL)");
                db.execSQL("INSERT INTO AD_INFO (NAME, SORT) VALUES ('spring', 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase();
        old.close();

        SQLiteDatabase db = new TdxfaceOpenHelper(context, "upgrade_db", null).getWritableDatabase();
        FaceDaoSession session = new DaoMaster(db).newSession();
        List<PersonInfo> persons = session.getPersonInfoDao().loadAll();
        assertEquals(1, persons.size());
        assertEquals("Ann", persons.get(0).getName());
        assertEquals("42", persons.get(0).getIdCard());
        assertNull(persons.get(0).getCreateTime());
        List<AdInfo> ads = session.getAdInfoDao().loadAll();
        assertEquals(1, ads.size());
        assertEquals("spring", ads.get(0).getName());
        // Tables the old version lacked are there now.
        assertEquals(0, session.getPersonPasstimeDao().count());
    }
}
