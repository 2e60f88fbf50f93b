/*
 * Each decoder ends in BitmapFactory. Base64 text and raw bytes go through decodeByteArray, and
 * paths go through decodeFile once the file is seen to exist. NV21 frames are encoded to JPEG by
 * YuvImage and then decoded. compress reuses the path decoder, and saveBitmap has
 * FileUtils.prepareFile create the target before it opens a stream.
 */
package com.lantedor.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps from Base64 text, streams, files and camera frames, and back to files and bytes. Each
 * gives null (or false) when the input cannot be read.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap decodeBase64(String base64) {
        if (StringUtils2.isEmpty(base64)) {
            return null;
        }
        try {
            // A data URI prefix ("data:image/jpeg;base64,") is skipped.
            int comma = base64.indexOf(',');
            // Without a comma the whole string is decoded; malformed Base64 makes decode throw
            // IllegalArgumentException, caught below.
            byte[] bytes = Base64.decode(comma >= 0 ? base64.substring(comma + 1) : base64, Base64.DEFAULT);
            // Bytes that decode as Base64 but are not an image make BitmapFactory return null,
            // which is passed on without an exception.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Bitmap decode(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap decodeStream(InputStream in) {
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    public static Bitmap decodeBitmap(String path) {
        return StringUtils2.isEmpty(path) || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * A camera frame in NV21 of the given size.
     */
    public static Bitmap decodeBitmap(byte[] nv21, int width, int height) {
        if (nv21 == null) {
            return null;
        }
        // NV21 takes width*height*3/2 bytes; for example, 640x480 needs 460800.
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole frame is encoded at quality 100 and decoded back into a Bitmap.
        if (!image.compressToJpeg(new Rect(0, 0, width, height), 100, out)) {
            return null;
        }
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * The image file at the path as JPEG bytes.
     */
    public static byte[] compress(String path) {
        Bitmap bitmap = decodeBitmap(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes as JPEG at quality 80 whatever the source format, so a PNG file also yields
        // JPEG bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // Quality 100 is used; PNG is lossless and ignores the quality value.
        return saveBitmap(bitmap, path, format, 100);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        // prepareFile makes the parent folders and the file; if it fails, nothing is written.
        if (bitmap == null || !FileUtils.prepareFile(path)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // The result of compress is returned, so false here means the encoder failed even
            // though the file already exists.
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            return false;
        }
    }
}
