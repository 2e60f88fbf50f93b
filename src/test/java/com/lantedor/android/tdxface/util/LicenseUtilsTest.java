package com.lantedor.android.tdxface.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LicenseUtilsTest {

    @Test
    public void aLicenceFileNotIssuedByTheVendorDoesNotDecrypt() {
        assertNull(LicenseUtils.findLicenseFile());
        String forged = Base64.encodeToString("ABCDEF0123456789".getBytes(), Base64.NO_WRAP);
        LicenseUtils.writeLicense(null, forged);

        File found = LicenseUtils.findLicenseFile();
        assertEquals(new File(PathManager.getInstance().getLicensePath(), "license.lic"), found);
        assertEquals(forged, LicenseUtils.readLicenseKey(found));
        assertNull(LicenseUtils.decryptDeviceKey(forged));
        assertNull(LicenseUtils.decryptDeviceKey(Base64.encodeToString(new byte[256], Base64.NO_WRAP)));
    }
}
