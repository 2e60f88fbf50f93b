package com.lantedor.android.tdxface.db.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.tdxface.db.AdInfo;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.PersonPasstime;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegistryTest {

    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // As App does at start.
        GsonSpUtils.init(RuntimeEnvironment.getApplication(), "tdxface");
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        AdInfoCache.getInstance().deleteByIds("-1");
    }

    private final List<String> personIds = new ArrayList<>();

    @After
    public void tearDown() {
        // The database and the caches outlive a test class: leave them as found.
        for (String personId : personIds) {
            PersonCache.getInstance().deletePerson(personId);
        }
        FaceRecognitionRecordManager.getInstance().deleteRecords("rec-p1", null, null, -1);
        AdInfoCache.getInstance().deleteByIds("-1");
    }

    @Test
    public void personWithPassWindowAndExpiryIsStoredFoundAndExpired() {
        PersonCache persons = PersonCache.getInstance();
        String personId = persons.createPerson("", "Bob", "card-7").second;
        personIds.add(personId);
        assertEquals("Bob", persons.getByIdCard("card-7").getName());
        assertEquals(personId, persons.getPerson("card-7").getPersonId());

        // No window: always passes. A window that is over: refused. One more that covers now: passes.
        assertTrue(persons.isWithinPasstime(personId));
        persons.savePasstime(new PersonPasstime(null, personId, "00:00:00", "00:00:01"));
        assertFalse(persons.isWithinPasstime(personId));
        persons.savePasstime(new PersonPasstime(null, personId, "00:00:01", "23:59:59"));
        assertTrue(persons.isWithinPasstime(personId));

        persons.setExpireTime(personId, new Date(System.currentTimeMillis() + DAY));
        persons.deleteExpired();
        assertNotNull(persons.getByPersonId(personId));
        persons.setExpireTime(personId, new Date(System.currentTimeMillis() - 1000));
        persons.deleteExpired();
        assertNull(persons.getByPersonId(personId));
        assertNull(persons.getByIdCard("card-7"));
    }

    @Test
    public void aFourthFaceForOnePersonIsRefused() {
        FaceInfoCache faces = FaceInfoCache.getInstance();
        String personId = PersonCache.getInstance().createPerson("", "Eve", null).second;
        personIds.add(personId);
        for (int i = 0; i < 3; i++) {
            assertTrue(faces.saveFace(new FaceInfo(null, null, personId, "token-" + i, null, null)).first);
        }
        assertFalse(faces.saveFace(new FaceInfo(null, null, personId, "token-3", null, null)).first);
        assertEquals(3, faces.listByPersonId(personId).size());
        assertEquals(personId, faces.getPersonIdByToken("token-1"));
        // A deleted face makes room again.
        faces.deleteByFaceId(faces.listByPersonId(personId).get(0).getFaceId());
        assertTrue(faces.saveFace(new FaceInfo(null, null, personId, "token-3", null, null)).first);
    }

    @Test
    public void recordsFilterByTimeAndTypeAndGoWithTheirImages() throws Exception {
        FaceRecognitionRecordManager records = FaceRecognitionRecordManager.getInstance();
        File old = tmp.newFile("old.jpg");
        File recent = tmp.newFile("recent.jpg");
        long oldId = Long.parseLong(records.addRecordWithType("rec-p1", old.getPath(), "face_1", null, "36.5").second);
        records.addRecordWithType("rec-p1", recent.getPath(), "face_1", null, "36.6");
        records.addRecordWithType("rec-p1", null, "card_1", "0042", "36.7");
        FaceRecognitionRecord first = records.findById(oldId);
        first.setCreateTime(first.getCreateTime() - 3 * DAY);
        DatabaseManager.getDaoSession().getFaceRecognitionRecordDao().update(first);
        long twoDaysAgo = System.currentTimeMillis() - 2 * DAY;

        assertEquals(3, records.queryRecords("rec-p1", null, null, -1, 1, null).size());
        assertEquals(2, records.queryRecords("rec-p1", twoDaysAgo, null, -1, 1, null).size());
        List<FaceRecognitionRecord> faces = records.queryRecords("rec-p1", twoDaysAgo, null, 0, 1, null);
        assertEquals(1, faces.size());
        assertEquals(recent.getPath(), faces.get(0).getImgPath());
        assertEquals(1, records.queryRecordsByImgPath("rec-p1", "card_faceAndcard", null, null, null).size());

        records.updateCallbackResult(faces.get(0).getId(), 1);
        assertEquals(1, records.findById(faces.get(0).getId()).getCallbackResult());

        assertEquals(1, (int) records.deleteRecordsBefore("face", new Date(twoDaysAgo)));
        assertNull(records.findById(oldId));
        for (int i = 0; i < 50 && old.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    private static void saveAd(String adId, int type, int sort, String path) {
        AdInfo ad = new AdInfo();
        ad.setName(adId);
        ad.setType(type);
        ad.setSort(sort);
        ad.setImgPath(path);
        assertTrue(AdInfoCache.getInstance().saveAd(ad).first);
    }

    @Test
    public void adsListByTypeInSortOrderAndGoWithTheirFiles() throws Exception {
        File image = tmp.newFile("ad2.jpg");
        saveAd("ad1", 1, 20, null);
        saveAd("ad2", 1, 10, null);
        saveAd("ad3", 2, 0, null);
        saveAd("ad2", 1, 10, image.getPath());

        List<AdInfo> images = AdInfoCache.getInstance().listAds(1, null);
        assertEquals(2, images.size());
        assertEquals("ad2", images.get(0).getName());
        assertEquals(image.getPath(), images.get(0).getImgPath());
        assertEquals(1, AdInfoCache.getInstance().listAds(2, 5).size());

        AdInfoCache.getInstance().deleteByIds("ad2,ad3");
        assertFalse(image.exists());
        assertNull(AdInfoCache.getInstance().getByAdId("ad3"));
        assertEquals(1, AdInfoCache.getInstance().loadAll().size());
    }
}
