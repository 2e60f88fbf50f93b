/*
 * Finds, reads, writes and checks a device licence file in the directory from PathManager.
 * findLicenseFile picks a .lic file, readLicenseKey loads its text, and decryptDeviceKey
 * Base64-decodes that text and RSA-decrypts it with the embedded X.509 public key, giving the
 * device key or null; writeLicense stores new content. I/O and decryption errors are logged and
 * become null or false rather than being thrown.
 */
package com.lantedor.android.tdxface.util;

import android.util.Base64;

import com.lantedor.android.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * 授权文件：授权目录下的 *.lic，内容为厂商私钥加密的设备key（Base64），用厂商公钥解密
 */
public final class LicenseUtils {

    private static final String TAG = "LicenseUtils";
    /**
     * Default name used by writeLicense when no file is given.
     */
    private static final String LICENSE_FILE_NAME = "license.lic";
    /**
     * Base64 text of an X.509-encoded RSA public key, decoded and parsed on each decryptDeviceKey
     * call.
     */
    private static final String VENDOR_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi7s+tMwYaLoG++2HNa0+i9MRbrfdYKIg"
            + "7/mVddyhZEmqpAUQXhvWKpFLgR9xjEDpR5GHprHOSix8NAv6kFKmMUVsClTjt3xWUtuuazR55FtVNZLBZqIaoJ6RKLb9RJiegGC20SBg"
            + "1Sr4aMGI0cRQ7iPOqt09O1rZdOmzYNpDCpyMSJyFJcQWEEKn7bpCVlKWrfuI7KlLW6kwS/7q8bFBqIDkuEs9Pi6N9akeGfyZSAxxSCAQ"
            + "XNJUUQI2PJ/FTeXTPc7Gl9sp3+ezKsa0ddRd19pAvsNVNlqoCU1zuWkmpexKBnugsWnWw1QSrPtKWpUl9KuzVdM1Z7n+iGLpQbe5swIDAQAB";

    private LicenseUtils() {
    }

    /**
     * 授权目录下第一个 .lic 文件，没有时为null
     */
    public static File findLicenseFile() {
        File[] files = new File(PathManager.getInstance().getLicensePath())
                .listFiles((dir, name) -> name.endsWith(".lic"));
        if (files == null || files.length == 0) {
            return null;
        }
        // Sorting by path makes the pick independent of listing order: with a.lic and license.lic
        // present, a.lic is returned.
        Arrays.sort(files);
        return files[0];
    }

    public static String readLicenseKey(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Trimmed so a trailing newline in the file does not reach the Base64 decode.
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            Logger.withTag(TAG).error("readLicenseKey: " + e);
            return null;
        }
    }

    /**
     * 解密授权内容，得到授权的设备key；内容不是厂商签发的则为null
     */
    public static String decryptDeviceKey(String encrypted) {
        try {
            byte[] keyBytes = Base64.decode(VENDOR_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            // Content not produced with the matching private key fails in doFinal, and bad Base64
            // throws in decode; both end in the catch and return null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            // The recovered bytes are read as UTF-8 and trimmed.
            return new String(plain, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            Logger.withTag(TAG).error("decryptDeviceKey: " + e);
            return null;
        }
    }

    /**
     * 写入授权内容；file为null时写到授权目录下的 license.lic
     */
    public static boolean writeLicense(File file, String content) {
        if (content == null) {
            return false;
        }
        // The default target is license.lic in the licence directory.
        if (file == null) {
            file = new File(PathManager.getInstance().getLicensePath(), LICENSE_FILE_NAME);
        }
        File dir = file.getParentFile();
        // Missing parent directories are created; if that fails, opening the stream throws and the
        // method returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Any existing file is overwritten with the content as UTF-8 bytes.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.withTag(TAG).error("writeLicense: " + e);
            return false;
        }
    }
}
