/*
 * Builds the file paths that the face engine loads its models from, and fills those folders by
 * copying model files out of the APK assets. Every copy goes through one stream copy that creates
 * the parent folders and deletes a target it left half written. Small files are read back as
 * trimmed UTF-8 text or written in one go, with debug output going to a folder on external
 * storage. Raw NV21 camera frames can be rotated, mirrored or turned into a Bitmap through JPEG.
 * getValidState lets the tracker's one-to-one verify depend on the device licence list.
 */
package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.util.Log;

import com.brivilin.deviceauth.Auth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the face SDK: model and licence paths, copying model files out of the assets
 * into the app's files directory, reading and writing small files, and NV21 frame helpers
 * (rotate, mirror, convert to a Bitmap).
 */
public class FileUtil {
    /**
     * Log tag for the warnings that the copy, read and write helpers log instead of throwing.
     */
    private static final String TAG = "FileUtil";
    /** Asset folder whose files copyModelFile copies into the files directory. */
    private static final String MODEL_ASSET_DIR = "models";
    /**
     * Asset folder that copyGerModelFile copies, and the folder that getGerAttrModelPath and
     * getGerVerifyModelPath point into.
     */
    private static final String GER_MODEL_ASSET_DIR = "ger_models";
    /**
     * Asset folder that copyCommonModelFile copies, and the folder that getCommonModelPath points
     * into.
     */
    private static final String COMMON_MODEL_ASSET_DIR = "general_models";
    /**
     * Indexed by getCommonModelPath. Slot 0 is a placeholder, so the usable indices run from 1 to
     * 7 and match the numbers callers pass.
     */
    private static final String[] COMMON_MODELS = {"", "M_Detect_Face.model", "M_Align_Face.model",
            "M_Verify_Face.model", "M_Verify_Search.model", "M_Attribute_Face.model",
            "M_Liveness_Face.model", "M_Detect_Face_Large.model"};

    /**
     * A null path gives false instead of throwing, so callers can pass a path that was never set.
     */
    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /** The file name without directory and extension: "/sdcard/a/bob.jpg" gives "bob". */
    public static String baseName(String path) {
        // lastIndexOf gives -1 when the path has no slash, so nameStart becomes 0 and the name
        // starts at the beginning of the string.
        int nameStart = path.lastIndexOf("/") + 1;
        int nameEnd = path.lastIndexOf(".");
        // If there is no dot, or the last dot sits in a folder name, nameEnd is below nameStart
        // and the name runs to the end. For example, "/a.b/c" gives nameStart 5 and nameEnd 2, and
        // so the result is "c".
        return path.substring(nameStart, nameEnd < nameStart ? path.length() : nameEnd);
    }

    /**
     * Returns an absolute system folder. getModelPathBasic and getModelPathLiveness instead return
     * paths under /system with no leading slash.
     */
    public static String getModelPath() {
        return "/system/smdt";
    }

    /** Model folder under /system of the basic (no liveness) licence. */
    public static String getModelPathBasic() {
        return "smdt/models";
    }

    /** Model folder under /system of the liveness licence. */
    public static String getModelPathLiveness() {
        return "smdt/models_liveness";
    }

    /**
     * The Context overload points into the app's files directory, where copyModelFile puts the
     * models folder. The no-argument overload points under /system.
     */
    public static String getModelPathLiveness(Context context) {
        return modelFile(context, MODEL_ASSET_DIR, "M_Liveness.model");
    }

    public static String getModelPathVerify(Context context) {
        return modelFile(context, MODEL_ASSET_DIR, "M_Verify.model");
    }

    public static String getModelPathSelector(Context context) {
        return modelFile(context, MODEL_ASSET_DIR, "M_Liveness_Selector.model");
    }

    public static String getModelPathAttribute(Context context) {
        return modelFile(context, MODEL_ASSET_DIR, "M_Attribute.model");
    }

    public static String getGerAttrModelPath(Context context) {
        return modelFile(context, GER_MODEL_ASSET_DIR, "M_Attribute.model");
    }

    public static String getGerVerifyModelPath(Context context) {
        return modelFile(context, GER_MODEL_ASSET_DIR, "M_Verify.model");
    }

    /** Path of common model number index (1 detect … 7 large-face detect). */
    public static String getCommonModelPath(Context context, int index) {
        // An index outside 1 to 7 falls back to the placeholder in slot 0 instead of throwing.
        String name = index > 0 && index < COMMON_MODELS.length ? COMMON_MODELS[index] : "";
        return modelFile(context, COMMON_MODEL_ASSET_DIR, name);
    }

    /**
     * Every model getter builds its path here, in the same layout that copyPathFrAssets writes:
     * the files directory, then the asset folder, then the file. For example, "M_Verify.model" in
     * "models" becomes <files>/models/M_Verify.model.
     */
    private static String modelFile(Context context, String dir, String name) {
        return context.getFilesDir().getAbsolutePath() + File.separator + dir + File.separator + name;
    }

    /** Copies the model files found in the assets; 0 when done (also with none), -1 on a write error. */
    public static int copyModelFile(Context context) {
        // The target folder has the same name as the asset folder, so the copied files land
        // exactly where the modelFile paths point.
        return copyPathFrAssets(context, MODEL_ASSET_DIR, MODEL_ASSET_DIR) ? 0 : -1;
    }

    public static int copyGerModelFile(Context context) {
        return copyPathFrAssets(context, GER_MODEL_ASSET_DIR, GER_MODEL_ASSET_DIR) ? 0 : -1;
    }

    public static int copyCommonModelFile(Context context) {
        return copyPathFrAssets(context, COMMON_MODEL_ASSET_DIR, COMMON_MODEL_ASSET_DIR) ? 0 : -1;
    }

    public static int copyFilefrAsset(Context context, String assetName) {
        // A null or empty asset name counts as nothing to do and still reports 0.
        if (assetName == null || assetName.isEmpty()) {
            return 0;
        }
        // Only the last path element is kept as the target name, so the asset "models/a.model" is
        // copied to <files>/a.model.
        return copyFilefrAsset(context, assetName, new File(assetName).getName());
    }

    /** Copies one asset to the files directory under targetName: 0 when copied or already there, -1 when absent or on error. */
    public static int copyFilefrAsset(Context context, String assetName, String targetName) {
        File target = new File(context.getFilesDir(), targetName);
        // Each call overwrites the target, so a changed asset replaces an older copy.
        try (InputStream in = context.getAssets().open(assetName)) {
            copy(in, target);
            return 0;
        } catch (IOException e) {
            Log.w(TAG, "copyFilefrAsset " + assetName + ": " + e);
            // If the asset can't be opened, a copy left from an earlier run still counts as
            // success. A copy that failed partway was already deleted by copy, so it gives -1.
            return target.exists() ? 0 : -1;
        }
    }

    /**
     * Unlike copyFilefrAsset, this never overwrites an existing file and only logs failures.
     * fileName is used both as the asset path and as the name inside dir.
     */
    public static void copyFileIfNeed(Context context, String fileName, File dir) {
        File target = new File(dir, fileName);
        if (target.exists()) {
            return;
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            copy(in, target);
        } catch (IOException e) {
            Log.w(TAG, "copyFileIfNeed " + fileName + ": " + e);
        }
    }

    /**
     * Looks for an exact, case-sensitive match among the names listed directly in dir. A listing
     * error counts as the file being absent.
     */
    public static boolean isfileIsExistsAssets(Context context, String dir, String name) {
        try {
            String[] names = context.getAssets().list(dir);
            if (names != null) {
                for (String n : names) {
                    if (n.equals(name)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "isfileIsExistsAssets: " + e);
        }
        return false;
    }

    /** Copies the files of a folder into the files directory's folder targetDir. */
    public static boolean copyPath(Context context, String sourceDir, String targetDir) {
        // listFiles is null when sourceDir is not a readable folder, and that is reported as
        // false.
        File[] files = new File(sourceDir).listFiles();
        if (files == null) {
            return false;
        }
        File dir = new File(context.getFilesDir(), targetDir);
        for (File f : files) {
            // Subfolders are skipped. The first file that fails stops the loop, and the files
            // copied before it stay in place.
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    copy(in, new File(dir, f.getName()));
                } catch (IOException e) {
                    Log.w(TAG, "copyPath: " + e);
                    return false;
                }
            }
        }
        return true;
    }

    /** Copies the files of an asset folder into the files directory's folder targetDir. */
    public static boolean copyPathFrAssets(Context context, String assetDir, String targetDir) {
        String[] names;
        try {
            names = context.getAssets().list(assetDir);
        } catch (IOException e) {
            // A listing error is treated like a missing folder and reported as success.
            names = null;
        }
        if (names == null) {
            return true;
        }
        File dir = new File(context.getFilesDir(), targetDir);
        for (String name : names) {
            // Each listed name is opened as an asset and overwrites its copy. The first failure
            // ends the loop with false, and the files copied before it stay in place.
            try (InputStream in = context.getAssets().open(assetDir + "/" + name)) {
                copy(in, new File(dir, name));
            } catch (IOException e) {
                Log.w(TAG, "copyPathFrAssets " + name + ": " + e);
                return false;
            }
        }
        return true;
    }

    /**
     * Every copy method goes through here. It creates the parent folders, then streams the data in
     * 8 KB blocks.
     */
    private static void copy(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // opened stays false when FileOutputStream itself fails. In that case an existing target
        // that could not be opened is left alone instead of being deleted.
        boolean opened = false;
        try (OutputStream out = new FileOutputStream(target)) {
            opened = true;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            if (opened) {
                // A failure after the target was opened has already truncated it, so the partial
                // file is removed before the exception is rethrown.
                target.delete();
            }
            throw e;
        }
    }

    public static String readFileFromSDCard(Context context, File dir, String name) {
        return readFileFromSDCard2(new File(dir, name).getAbsolutePath());
    }

    /** The file's text (trimmed), or null when it can't be read. */
    public static String readFileFromSDCard2(String path) {
        File file = new File(path);
        // A missing path, or one that names a folder, gives null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The text is decoded as UTF-8 and trimmed, so leading and trailing whitespace,
            // including a final newline, never reaches the caller.
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            Log.w(TAG, "readFileFromSDCard2: " + e);
            return null;
        }
    }

    /**
     * Same as readFileFromSDCard2, including null for an unreadable file.
     */
    public static String getStringContent(String path) {
        return readFileFromSDCard2(path);
    }

    public static void writeFileToFile(Context context, String path, String content) {
        // path is taken as given and overwritten. content must not be null here, whereas
        // writeFileToSDCard writes an empty file for null.
        writeBytes(new File(path), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes debug data under the external storage's folder dir ("mipsface" when null). */
    public static void writeFileToSDCard(String dir, String name, String content) {
        // A null content becomes zero bytes, so the file is still created and emptied.
        writeFileToSDCard(dir, name, content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeFileToSDCard(String dir, String name, byte[] data) {
        writeBytes(new File(debugDir(dir), name), data);
    }

    /**
     * A null bitmap writes nothing. Otherwise the bitmap is saved as name.jpg at quality 90 in the
     * default debug folder.
     */
    public static void writeBitmapToSDCard(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        writeBytes(new File(debugDir(null), name + ".jpg"), out.toByteArray());
    }

    private static File debugDir(String dir) {
        // The folder is relative to the external storage root, and a null dir falls back to
        // "mipsface".
        return new File(Environment.getExternalStorageDirectory(), dir == null ? "mipsface" : dir);
    }

    /**
     * Creates any missing parent folders and overwrites the file. An IOException is only logged,
     * so writers never learn of a failure.
     */
    private static void writeBytes(File file, byte[] data) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.w(TAG, "write " + file + ": " + e);
        }
    }

    /**
     * Rotates an NV21 frame of width x height by the track flag: 1 none, 2 by 90, 4 by 180, 8 by
     * 270 degrees clockwise. With 2 and 8 the result is height x width.
     */
    public static byte[] rotateYUV420(byte[] data, int width, int height, int flag) {
        // Any other flag, including 1, returns the same array, not a copy.
        if (flag != 2 && flag != 4 && flag != 8) {
            return data;
        }
        // Rotation only swaps the dimensions, so the output has the input's size. For example,
        // 640x480 gives 460800 bytes for every flag.
        byte[] out = new byte[width * height * 3 / 2];
        // Only a 180-degree turn keeps the width. For 90 and 270, each output row is height pixels
        // long.
        boolean swap = flag != 4;
        int outW = swap ? height : width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] p = rotate(x, y, width, height, flag);
                // Luma pass: each Y byte moves to its rotated position, in rows outW bytes long.
                out[p[1] * outW + p[0]] = data[y * width + x];
            }
        }
        // The interleaved VU plane starts after the width*height luma bytes. It holds one V,U pair
        // for each 2x2 pixel block.
        int frame = width * height;
        int cw = width / 2, ch = height / 2, outCw = outW / 2;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int[] p = rotate(x, y, cw, ch, flag);
                // A pair at chroma (x, y) starts at frame + y*width + 2x, because chroma rows are
                // width bytes long. Both bytes are moved together, so V stays before U.
                int src = frame + y * width + x * 2;
                int dst = frame + p[1] * outCw * 2 + p[0] * 2;
                out[dst] = data[src];
                out[dst + 1] = data[src + 1];
            }
        }
        return out;
    }

    /**
     * Maps (x, y) in a w x h image to its place after rotation. Flag 2 gives (h-1-y, x), flag 4
     * gives (w-1-x, h-1-y), and any other flag, used here for 8, gives (y, w-1-x). For example,
     * with flag 2, w 4 and h 2, pixel (0, 0) goes to (1, 0), the top right of the 2-wide result.
     */
    private static int[] rotate(int x, int y, int w, int h, int flag) {
        switch (flag) {
            case 2:
                return new int[]{h - 1 - y, x};
            case 4:
                return new int[]{w - 1 - x, h - 1 - y};
            default:
                return new int[]{y, w - 1 - x};
        }
    }

    /** Mirrors an NV21 frame left to right. */
    public static byte[] NV21_mirror(byte[] data, int width, int height) {
        byte[] out = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Luma: column x moves to width-1-x in the same row, so with width 640, column 0
                // goes to 639.
                out[y * width + width - 1 - x] = data[y * width + x];
            }
        }
        int frame = width * height;
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int src = frame + y * width + x * 2;
                // Chroma is mirrored as whole V,U pairs across width/2 columns, so the byte order
                // inside each pair is kept.
                int dst = frame + y * width + (width / 2 - 1 - x) * 2;
                out[dst] = data[src];
                out[dst + 1] = data[src + 1];
            }
        }
        return out;
    }

    /** Converts a YUV frame (ImageFormat.NV21 = 17) to a Bitmap. */
    public static Bitmap yuvToBitmap(byte[] data, int width, int height, int format) {
        if (data == null) {
            return null;
        }
        // Any format other than ImageFormat.YUY2 is treated as NV21.
        YuvImage image = new YuvImage(data, format == ImageFormat.YUY2 ? ImageFormat.YUY2 : ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Goes through a JPEG at quality 95 and decodes it back, so the Bitmap is lossy and costs
        // one encode and one decode.
        image.compressToJpeg(new Rect(0, 0, width, height), 95, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Whether this device is authorised: its licence list /system/smdt/mipslist1.lic holds this
     * device, checked by the device authorisation (the same check as the SDK's init).
     */
    public static boolean getValidState() {
        String list = "/system/smdt/mipslist1.lic";
        try {
            // The file check comes first, so a missing list gives false without calling the
            // authorisation. A RuntimeException from the authorisation is logged and also gives
            // false.
            return fileIsExists(list) && Auth.startAuthList(list);
        } catch (RuntimeException e) {
            Log.w(TAG, "getValidState: " + e);
            return false;
        }
    }
}
