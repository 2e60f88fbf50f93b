package com.lantedor.android.tdxface.db.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.tdxface.db.AdInfo;
import com.lantedor.android.tdxface.db.DatabaseManager;

import java.io.File;
import java.util.List;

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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // As App does at start.
        GsonSpUtils.init(RuntimeEnvironment.getApplication(), "tdxface");
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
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
