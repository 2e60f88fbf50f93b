/*
 * Reads image pixels through reflection, so neither Android nor AWT classes are needed at compile
 * time, and accepts an android.graphics.Bitmap or a java.awt.image.BufferedImage passed as Object.
 * imageToBytes is the main path: it gets the size from getImageWidth and getImageHeight, converts
 * a Bitmap to ARGB_8888 when needed, reads packed ARGB ints row by row and unpacks them into
 * bytes. copyAsArgb8888 exposes the Bitmap conversion step on its own. Reflection failures are
 * printed and become null or 0 instead of being thrown.
 */
package com.sensetime.faceapi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @Title: ImageUtils.java
 */
public class ImageUtils {


    /**
     * @param obj the object of Bitmap class , or a java.awt.image.BufferedImage
     * @return the pixels as bytes in B, G, R, A order
     */
    public static byte[] imageToBytes(Object obj) {
        Object inner_img = obj;
        Class img_cls = null;
        int[] pixels = null;
        try {
            img_cls = obj.getClass();
            int width = getImageWidth(obj), height = getImageHeight(obj);
            // The branches match the exact runtime class name, so only these two classes are
            // handled, and a subclass of BufferedImage takes neither branch.
            if (img_cls.getName().equals("android.graphics.Bitmap")) {
                Method m = img_cls.getDeclaredMethod("getConfig");
                Class config_cls = Class.forName("android.graphics.Bitmap$Config");
                m.setAccessible(true);
                Object inner_cfg = m.invoke(obj);
                m = img_cls.getDeclaredMethod("copy", new Class[]{config_cls,
                        boolean.class});
                // Bitmap.Config is an enum, so ARGB_8888 is looked up by name with Enum.valueOf
                // and compared with equals against the bitmap's current config.
                Object cfg = Enum.valueOf((Class<Enum>) config_cls,
                        "ARGB_8888");
                if (!inner_cfg.equals(cfg)) {
                    m.setAccessible(true);
                    // copy(config, true) returns a new mutable ARGB_8888 bitmap, and the pixels
                    // are then read from that copy, not from obj. The copy keeps the dimensions
                    // that were read from obj.
                    inner_img = m.invoke(obj, cfg, true);
                }
                if (inner_img != null) {
                    pixels = new int[width * height];
                    m = img_cls.getDeclaredMethod("getPixels", new Class[]{
                            int[].class, int.class, int.class, int.class,
                            int.class, int.class, int.class});
                    m.setAccessible(true);
                    // With offset 0, stride width and origin (0, 0), the rows are stored back to
                    // back, so pixel (x, y) lands at index y * width + x; a 4x2 bitmap fills 8
                    // ints.
                    m.invoke(inner_img, pixels, 0, width, 0, 0, width, height);
                }
            } else if (img_cls.getName().equals("java.awt.image.BufferedImage")) { // java
                Method m = img_cls.getDeclaredMethod("getRGB", new Class[]{
                        int.class, int.class, int.class, int.class,
                        int[].class, int.class, int.class});
                m.setAccessible(true);
                // Passing a null array makes getRGB allocate width * height ints, and offset 0
                // with scan size width gives the same row-major layout of packed ARGB ints as the
                // Bitmap branch.
                pixels = (int[]) m.invoke(inner_img, 0, 0, width,
                        height, null, 0, width);
            }
        } catch (Exception e) {
            // Reflection errors are printed and null is returned, which callers report as -1100.
            e.printStackTrace();
            return null;
        }

        byte[] bgra = new byte[pixels.length * 4];
        // Each int is 0xAARRGGBB, so the low byte comes out first as blue: 0xFF112233 becomes
        // 0x33, 0x22, 0x11, 0xFF. A 4x2 image yields 32 bytes, and the & 0xFF after the arithmetic
        // shift drops the sign bits of alpha.
        for (int i = 0; i < pixels.length; ++i) {
            int index = i * 4;
            bgra[index] = (byte) (pixels[i] & 0xFF);
            bgra[index + 1] = (byte) (pixels[i] >> 8 & 0xFF);
            bgra[index + 2] = (byte) (pixels[i] >> 16 & 0xFF);
            bgra[index + 3] = (byte) (pixels[i] >> 24 & 0xFF);

        }

        return bgra;
    }


    /**
     * copy an image to a new one which data config = ARGB_8888,
     * unless its config already is ARGB_8888
     *
     * @param obj the object of Bitmap class
     * @return the image with config ARGB_8888, or null if obj is not a Bitmap or on failure
     */
    public static Object copyAsArgb8888(Object obj) {
        Method m = null;
        Object inner_img = null;
        Class img_cls = null;
        try {
            img_cls = obj.getClass();
            if (img_cls.getName().equals("android.graphics.Bitmap")) {
                m = img_cls.getDeclaredMethod("getConfig");
                Class config_cls = Class.forName("android.graphics.Bitmap$Config");
                m.setAccessible(true);
                Object inner_cfg = m.invoke(obj);
                m = img_cls.getDeclaredMethod("copy", new Class[]{config_cls,
                        Boolean.TYPE});
                Object cfg = Enum.valueOf((Class<Enum>) config_cls,
                        "ARGB_8888");
                // When obj is already ARGB_8888 the same instance is returned, not a copy, so
                // callers cannot assume the result is independent of obj.
                if (inner_cfg.equals(cfg)) {
                    inner_img = obj;
                } else {
                    m.setAccessible(true);
                    inner_img = m.invoke(obj, cfg, true);
                }
            }
        } catch (java.lang.Exception e) {
            // On any reflection failure inner_img stays null, the same result as for an argument
            // that is not a Bitmap.
            e.printStackTrace();
        }
        return inner_img;
    }

    /**
     * Calls the image's own getWidth by reflection. getDeclaredMethod finds only methods declared
     * on the exact runtime class, and parsing toString turns the boxed result into an int. Each of
     * the caught reflection errors leaves the result at 0, and obj must be non-null because
     * getClass runs outside the try.
     */
    public static int getImageWidth(Object obj) {
        int ret = 0;
        Method m = null;
        Class img_cls = obj.getClass();
        try {
            m = img_cls.getDeclaredMethod("getWidth");
            m.setAccessible(true);
            ret = Integer.parseInt(m.invoke(obj).toString());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same lookup as getImageWidth but for getHeight, with the same 0 fallback and the same need
     * for a non-null obj.
     */
    public static int getImageHeight(Object obj) {
        int ret = 0;
        Method m = null;
        Class img_cls = obj.getClass();
        try {
            m = img_cls.getDeclaredMethod("getHeight");
            m.setAccessible(true);
            ret = Integer.parseInt(m.invoke(obj).toString());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
