/*
 * Photo helpers: readExifOrientation turns the EXIF orientation tag into a rotation angle,
 * rotateBitmap applies it, saveBitmap writes JPEG, and scaleImage chains the three to store an
 * upright, recompressed copy under a new name. uriToPath turns a gallery Uri into a file path.
 */
package com.lantedor.android.tdxface.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片方向、旋转、保存与缩放
 */
public class ExifUtils {

    /**
     * 读取照片 EXIF 方向，返回需要旋转的角度：0、90、180 或 270
     */
    public static int readExifOrientation(String path) {
        try {
            // A missing tag counts as normal; mirrored and transposed orientations fall to the
            // default and give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        // Returns the same object when nothing needs turning, so callers cannot count on getting a
        // new bitmap.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 the result swaps width and height, e.g. 640x480 becomes 480x640; filter
        // true smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以 JPEG 保存，quality 为 0-100
     */
    public static void saveBitmap(String path, Bitmap bitmap, int quality) throws IOException {
        // try-with-resources closes the stream even when compress or flush throws.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        }
    }

    /**
     * 图库返回的 Uri 转为文件路径
     */
    public static String uriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: Uris already carry the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other Uris are resolved through the MediaStore DATA column; a query error is printed and
        // falls through to the fallback.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Used when the query gives no row: the Uri's own path component.
        return uri.getPath();
    }

    /**
     * 按压缩率（JPEG 质量 0-100）把图片另存到 dir 下，返回新路径；失败返回 null
     */
    public static String scaleImage(String src, String dir, int rate) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return null;
        }
        new File(dir).mkdirs();
        // The file name is the current time in milliseconds plus .jpg.
        String path = dir + File.separator + System.currentTimeMillis() + ".jpg";
        try {
            // rate is clamped, so 150 saves at quality 100 and -5 at 0; the EXIF angle is applied
            // to the pixels, making the copy upright without relying on EXIF data.
            saveBitmap(path, rotateBitmap(readExifOrientation(src), bitmap), Math.max(0, Math.min(100, rate)));
            return path;
        } catch (IOException e) {
            return null;
        }
    }
}
