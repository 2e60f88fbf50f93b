/*
 * Puts several interchangeable face tracking and recognition engines behind one object. A static
 * algorithm type decides which engine class mipsInit creates as base; the type is found by trying
 * each engine's mipsAt24Init and is cached in a file under the app files directory. mipsInit also
 * logs attached USB camera details and pushes any detector or track presets stored earlier by the
 * config setters. It then requires one of three license checks to pass before handing the call to
 * the engine. Most other public methods forward straight to base, so they need a prior mipsInit
 * that got as far as choosing an engine. The type and the forced version are static and shared by
 * every instance, while base and the two config values belong to each instance.
 */
package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.brivilin.deviceauth.Auth;
import com.brivilin.mipsfacesdk.mipsDetectResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Live detection: MIPS camera face detection, tracking and recognition SDK.
 */
public class mipsVideoFaceTrack {

    private static final String TAG = mipsVideoFaceTrack.class.getSimpleName();
    /**
     * Single list license file; checkAuth tries it with Auth.startAuthList as its second tier,
     * whatever path the caller passes.
     */
    private String licPath = "/system/smdt/mipslist1.lic";
    /**
     * Directory whose .lic files authFromDir tries one by one as the last authorization tier.
     */
    private String licListPath = "/system/smdt/mipslist";

    /**
     * Engine chosen by mipsInit from sdkType and null until then, so a delegating method that
     * touches it before mipsInit throws NullPointerException; mipsGetFaceMoveDetectState instead
     * returns -1.
     */
    private mipsVideoFaceTrackBase base = null;

    /**
     * Pending track preset: 0 means none, 1 and 2 select the two fixed presets in
     * applyTrackConfig, and any other value is passed through raw; it reaches the engine only
     * inside mipsInit.
     */
    private int trackConfig = 0;
    /**
     * Pending detector preset with the same encoding as trackConfig, applied by
     * applyDetectorConfig during mipsInit.
     */
    private int detectorConfig = 0;

    /**
     * Holds mipsGetSdkVersion's result once fetched; it is static, so all instances share it.
     */
    private static int sdkVersionCache = -1;
    /**
     * Algorithm type shared by every instance, -1 until mipsCheckSdkType sets it; mipsInit
     * recognises 0 to 5. It is also persisted in the sdktype file, so later runs start from the
     * stored value.
     */
    private static int sdkType = -1;

    /**
     * Returned by checkAuth and passed through by mipsInit when no license tier succeeds.
     */
    private static final int AUTH_FAILED = -7;

    //查询算法版本号
    public static int SDK_VERSION = -1;

    /**
     * Check authorization: first single auth, then list auth, then authorization directory.
     * @param licPath license file path
     * @return 0 if success, AUTH_FAILED if all methods failed
     */
    private int checkAuth(String licPath) {
        // Three tiers run in order, and each later tier runs only if every earlier one failed: the
        // caller's file via Auth.startAuth, then the fixed list file via Auth.startAuthList, then
        // every .lic file in licListPath. A tier whose file is missing is skipped rather than
        // treated as an error, so with no files present at all the method ends with AUTH_FAILED.
        // Example: the caller's file is absent and the list file is present and accepted, so
        // listAuth is true, the directory scan is skipped and 0 is returned.
        boolean auth = false;
        boolean listAuth = false;
        boolean dirAuth = false;
        if (FileUtil.fileIsExists(licPath)) {
            auth = Auth.startAuth(licPath);
        }

        // The parameter shadows the field, so unqualified licPath in this method is the caller's
        // path and this.licPath is the fixed list file.
        if (FileUtil.fileIsExists(this.licPath) && !auth) {
            listAuth = Auth.startAuthList(this.licPath);
        }

        if (!auth && !listAuth) {
            dirAuth = authFromDir(licListPath);
        }

        if (!auth && !listAuth && !dirAuth) {
            return AUTH_FAILED;
        }

        return 0;
    }

    /**
     * Apply track configuration to base instance.
     * @param config track config
     */
    private void applyTrackConfig(int config) {
        // Uses base, so it is valid only after mipsInit has created the engine. Values 1 and 2
        // match what mipsSetTrackConfig21 and mipsSetTrackConfig106 store: config 2 calls
        // mipsSetTrackConfig106 on the engine, while config 7 is forwarded as
        // mipsSetTrackConfig(7).
        if (config == 1) {
            base.mipsSetTrackConfig21();
        } else if (config == 2) {
            base.mipsSetTrackConfig106();
        } else {
            base.mipsSetTrackConfig(config);
        }
    }

    /**
     * Apply detector configuration to base instance.
     * @param config detector config
     */
    private void applyDetectorConfig(int config) {
        // Mirrors applyTrackConfig for the detector: 1 calls the engine's mipsSetDetectorConfig21,
        // 2 calls mipsSetDetectorConfig106, and anything else goes to mipsSetDetectorConfig
        // unchanged.
        if (config == 1) {
            base.mipsSetDetectorConfig21();
        } else if (config == 2) {
            base.mipsSetDetectorConfig106();
        } else {
            base.mipsSetDetectorConfig(config);
        }
    }

    /**
     * Traverse all files in the given directory and call startAuthList for files ending with "lic".
     * @param licPath directory path
     * @return true if any list auth succeeded, false otherwise
     */
    private boolean authFromDir(String licPath) {
        // Stops at the first file Auth.startAuthList accepts, so later files are not tried.
        // File.listFiles gives no guaranteed order, so which file wins among several valid ones is
        // not fixed.
        File file = new File(licPath); //create a new File object
        File[] files = file.listFiles(); //get the files in the current directory
        if (files == null) {    //if not a directory or it cannot be read, return false
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();

            if (name.equals(".") || name.equals("..") || files[i].isDirectory()) {  //skip current/parent directory and subdirectories
                continue;
            }
            int index = name.lastIndexOf('.');
            // Examples: "a.lic" gives index 1 and extension "lic". "lic" has no dot, so index is
            // -1. In "a." the dot is the last character, so index equals length - 1. Both of those
            // are skipped.
            if (index <= -1 || index >= name.length() - 1) { //skip if extension is missing
                continue;
            }
            String expandedName = name.substring(index + 1);
            // The comparison is case-sensitive, so "a.LIC" is skipped.
            if (!expandedName.equals("lic")) { //skip files that are not .lic
                continue;
            }

            if (Auth.startAuthList(files[i].getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Force the algorithm version.
     * @param version algorithm version
     */
    public static void forceAlgorithmVersion(int version) {
        // Only the static SDK_VERSION changes, so the value applies to every instance; sdkType and
        // any engine already created are left as they are.
        Log.w(TAG, "forceAlgorithmVersion: " + version);
        SDK_VERSION = version;
    }

    /**
     * Initialize camera detection SDK: determine the algorithm type, create the matching implementation,
     * apply the detector/track config set before, check authorization and initialize the implementation.
     *
     * @param context        context
     * @param camid          camera id
     * @param cameraRotation camera rotation (1, 2, 3 are mapped to 90, 180, 270 for the ReadSense implementation)
     * @param path           license file path, also passed to the implementation
     * @param liveModel      liveness mode
     * @return result of the implementation's init, or -1, -2 or AUTH_FAILED on failure
     */
    public int mipsInit(Context context, int camid, int cameraRotation, String path, int liveModel) {

        // Runs before any type check, so camera details are logged even when init later fails.
        writeDeviceInfo(context);

        // The stored type is reused across calls and instances. mipsCheckSdkType runs only while
        // sdkType is negative, and a negative result ends init with -1 before any engine is built.
        if (sdkType < 0 && mipsCheckSdkType(context) < 0) {
            //检查算法type失败
            return -1;
        }

        // Type 0 cannot serve liveModel 1, so the method returns -2 without creating an engine.
        if (sdkType == 0 && liveModel == 1) {
            Log.d(TAG, "mipsInit: 人证版本不支持单目活体");
            return -2;
        }

        // Types 0 and 1 share one engine class. An unknown type returns -1 and leaves base as it
        // was.
        if (sdkType == 0 || sdkType == 1) {
            base = new mipsFaceTrackLivenessTensorFlowV1();
        } else if (sdkType == 2) {
            base = new mipsFaceTrackLivenessTensorFlowV2();
        } else if (sdkType == 3) {
            // Only type 3 converts rotation from an index to degrees: 1, 2 and 3 become 90, 180
            // and 270, and any other value, including 90 itself, becomes 0. Other types receive
            // cameraRotation unchanged.
            if (cameraRotation == 1) {
                cameraRotation = 90;
            } else if (cameraRotation == 2) {
                cameraRotation = 180;
            } else if (cameraRotation == 3) {
                cameraRotation = 270;
            } else {
                cameraRotation = 0;
            }
            base = new mipsFaceTrackLivenessYM();
        } else if (sdkType == 4) {
            base = new mipsVideoFaceTrackV3();
        } else if (sdkType == 5) {
            base = new mipsVideoFaceTrackV4();
        } else {
            return -1;
        }

        //应用mipsInit前设置的detector和track配置
        if (detectorConfig != 0) {
            applyDetectorConfig(detectorConfig);
        }
        if (trackConfig != 0) {
            applyTrackConfig(trackConfig);
        }

        // Authorization happens after base is created, so on failure base is set but its mipsInit
        // has not run.
        int auth = checkAuth(path);
        if (auth != 0) {
            return auth;
        }

        // The engine's return value is passed through unchanged; only non-negative results log the
        // version and algorithm info.
        int mipsInit = base.mipsInit(context, camid, cameraRotation, path, liveModel);
        if (mipsInit >= 0) {
            Log.w(TAG, "MIPSSDKVID: " + mipsGetVersion() + " : " + base.mipsGetAlgorithmInfo());
        }
        return mipsInit;

    }

    /**
     * Asynchronously initialize camera detection SDK on a new thread, see
     * {@link #mipsInit(Context, int, int, String, int)}.
     *
     * @param context                context
     * @param camid                  camera id
     * @param cameraRotation         camera rotation
     * @param path                   license file path, also passed to the implementation
     * @param liveModel              liveness mode
     * @param initCallback           callback when SDK initialization is successful (result 0) or failed.
     */
    public void mipsInit(final Context context, final int camid, final int cameraRotation, final String path,
                         final int liveModel, final InitCallback initCallback) {
        // The init runs on a new worker thread, and the callback is invoked on that same thread,
        // not the caller's. Only a result of exactly 0 counts as success; any other value,
        // including a positive one, goes to onFailed. A null callback just discards the result.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int res = mipsInit(context, camid, cameraRotation, path, liveModel);
                if (initCallback != null) {
                    if (res == 0) {
                        initCallback.onSucceed();
                    } else {
                        initCallback.onFailed(res);
                    }
                }
            }
        }.start();
    }

    /**
     * Determine the algorithm type, starting from the type cached in the files directory, and cache the result.
     * @param context context
     * @return sdk type, negative if no algorithm type could be initialized
     */
    public static int mipsCheckSdkType(Context context) {
        // The cached file must contain a decimal integer, since Integer.parseInt throws otherwise.
        // A value read from the file replaces whatever sdkType held before.
        if (FileUtil.fileIsExists(context.getFilesDir().getAbsolutePath() + File.separator + "sdktype")) {
            sdkType = Integer.parseInt(FileUtil.readFileFromSDCard(context, context.getFilesDir(), "sdktype"));
        }
        int newSdkType = -1;

        // With a known type, only that engine's mipsAt24Init runs, and its return value is taken
        // as the type it reports.
        if (sdkType >= 0) {
            //根据缓存的type重新初始化对应的算法
            if (sdkType == 2) {
                newSdkType = mipsFaceTrackLivenessTensorFlowV2.mipsAt24Init(context);
            } else if (sdkType == 0 || sdkType == 1) {
                newSdkType = mipsFaceTrackLivenessTensorFlowV1.mipsAt24Init(context);
            } else if (sdkType == 3) {
                newSdkType = mipsFaceTrackLivenessYM.mipsAt24Init(context);
            } else if (sdkType == 4) {
                newSdkType = mipsVideoFaceTrackV3.mipsAt24Init(context);
            } else if (sdkType == 5) {
                newSdkType = mipsVideoFaceTrackV4.mipsAt24Init(context);
            }
        }


        // Nothing is rewritten when the cached type re-initialises to the same value. Example: a
        // cache of 0 and the V1 engine returning 1 gives newSdkType 1, so sdkType becomes 1 and
        // the file is rewritten.
        if (newSdkType != sdkType || sdkType < 0) {
            //没有缓存的type时，依次尝试全部方案
            if (newSdkType < 0) {
                if (sdkType < 0) {
                    sdkType = mipsFaceTrackLivenessTensorFlowV2.mipsAt24Init(context);
                }
                if (sdkType < 0) {
                    sdkType = mipsFaceTrackLivenessTensorFlowV1.mipsAt24Init(context);
                }
                if (sdkType < 0) {
                    sdkType = mipsVideoFaceTrackV3.mipsAt24Init(context);
                }
                if (sdkType < 0) {
                    sdkType = mipsVideoFaceTrackV4.mipsAt24Init(context);
                }
                if (sdkType < 0) {
                    sdkType = mipsFaceTrackLivenessYM.mipsAt24Init(context);
                }
            } else {
                //使用新的type
                sdkType = newSdkType;
            }
            // The result is persisted even when every attempt failed. A negative stored value
            // skips the cached branch, so the full chain runs again on the next call.
            FileUtil.writeFileToFile(context, context.getFilesDir().getAbsolutePath() + File.separator + "sdktype", Integer.toString(sdkType));
        }
        return sdkType;
    }

    /**
     * Get SDK version number.
     * @return SDK version number
     */
    public static int mipsGetSdkVersion() {
        // Fixed value that mipsGetVersion stores in sdkVersionCache.
        return 4;
    }

    /**
     * Get SDK version string.
     * @return SDK version string
     */
    public static String mipsGetVersion() {
        // The returned label is a fixed constant; mipsInit logs it together with the engine's
        // algorithm info after a successful init.
        if (sdkVersionCache < 0) {
            sdkVersionCache = mipsGetSdkVersion();
        }
        String ver_del = "MIPS_AI_Basic" + "_BinocularIDCheck_V2.1.0";
        return ver_del;
    }

    /**
     * Get algorithm type.
     * @param context context
     * @return SenseTime, ReadSense or "null"
     */
    public static String mipsGetAlgorithmType(Context context) {
        // May run mipsCheckSdkType as a side effect, which can initialise engines and write the
        // sdktype file. Types 0, 1, 2, 4 and 5 share one label and 3 has its own. Anything else
        // gives the four-letter string "null" rather than a null reference.
        if (sdkType < 0 && mipsCheckSdkType(context) < 0) {
            return "null";
        }
        if (sdkType < 0) {
            return "null";
        }
        if (sdkType == 0 || sdkType == 1 ||
                sdkType == 2 ||
                sdkType == 4 || sdkType == 5) {
            return "SenseTime";
        } else if (sdkType == 3) {
            return "ReadSense";
        } else {
            return "null";
        }
    }

    /**
     * Get USB device information
     * @param context context.
     * @return device name, manufacturer, product name, serial number and describeContents of the last matching
     * USB camera, followed by the product id(s); "none" if no matching camera is attached.
     */
    public static String getDeviceInfo(Context context) {
        // vid stays 0 unless a matching device is seen, and 0 selects the "none" result.
        int vid = 0;
        int mid = 0;
        String company = "";
        String product = "";
        String deviceName = "";
        String snString = "";
        String separate = ":";

        // flag keeps 3 only when no device matches, and that case returns "none", so the 3 never
        // appears in the output.
        int flag = 3;

        String monoString = ": mono,";
        String sterString = ": stero,";

        UsbManager mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Collection<UsbDevice> values = mManager.getDeviceList().values();
        List<Integer> mids = new ArrayList<Integer>();

        // Every device with vendor id 11391 or 3034 adds its product id to mids in iteration
        // order. The text fields and vid are overwritten each time, so they describe the last
        // match; with devices of both vendors attached, vid names whichever was seen last.
        for (UsbDevice usbDevice : values) {
            if (usbDevice.getVendorId() == 11391) {
                vid = 11391;
                mid = usbDevice.getProductId();
                mids.add(mid);
                company = usbDevice.getManufacturerName();
                product = usbDevice.getProductName();
                snString = usbDevice.getSerialNumber();
                deviceName = usbDevice.getDeviceName();
                flag = usbDevice.describeContents();

            } else if (usbDevice.getVendorId() == 3034) {
                vid = 3034;
                mid = usbDevice.getProductId();
                mids.add(mid);
                company = usbDevice.getManufacturerName();
                product = usbDevice.getProductName();
                snString = usbDevice.getSerialNumber();
                deviceName = usbDevice.getDeviceName();
                flag = usbDevice.describeContents();
            }
        }

        // Both vendor branches format identically. Example: one match with name d, manufacturer m,
        // product p, serial s, flag f and product id 5 gives ":d:m:p:s:f: mono,5". With several
        // matches only the first two ids are kept, as in ":d:m:p:s:f: stero,5:6". String
        // concatenation renders any null getter result as null.
        if (vid == 11391) {
            if (mids.size() == 1) {
                return separate + deviceName + separate + company + separate + product + separate + snString + separate + flag + monoString + mids.get(0);
            } else if (mids.size() > 1) {
                return separate + deviceName + separate + company + separate + product + separate + snString + separate + flag + sterString + mids.get(0) + separate + mids.get(1);
            } else {
                return separate;
            }
        } else if (vid == 3034) {
            if (mids.size() == 1) {
                return separate + deviceName + separate + company + separate + product + separate + snString + separate + flag + monoString + mids.get(0);
            } else if (mids.size() > 1) {
                return separate + deviceName + separate + company + separate + product + separate + snString + separate + flag + sterString + mids.get(0) + separate + mids.get(1);
            } else {
                return separate;
            }
        } else {
            return "none";
        }


    }

    /**
     * Write USB device information to log.
     *
     * @param context The context to use for the operation.
     */
    public static void writeDeviceInfo(Context context) {
        // Called at the start of every synchronous mipsInit, so each init attempt logs the camera
        // state.
        String deviceInfo = getDeviceInfo(context);
        Log.w(TAG, "MIPSVID: " + deviceInfo);
    }

    /**
     * Release the algorithm implementation.
     */
    public void mipsUninit() {
        // Goes straight to base, so calling it before mipsInit has chosen an engine throws
        // NullPointerException.
        base.mipsUninit();
    }

    public void mipsResetTracker(int frameWidth, int frameHeight, int topMargin, int leftMargin, int scale) {
        base.mipsResetTracker(frameWidth, frameHeight, topMargin, leftMargin, scale);
    }

    public String mipsGetTrackerStatus(int index) {
        return base.mipsGetTrackerStatus(index);
    }

    public void mipsVerifyInit() {
        base.mipsVerifyInit();
    }

    /**
     * Both overloads return the engine's attribute list unchanged: one from a Bitmap, one from raw
     * bytes with rotation and camera id.
     */
    public List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap bitmap) {
        return base.mipsImageAttribute(bitmap);
    }

    public List<mipsFaceInfoTrack> mipsImageAttribute(byte[] image, int imageRotation, int cameraId) {
        return base.mipsImageAttribute(image, imageRotation, cameraId);
    }

    public Bitmap crop_face(byte[] yuv, Rect rect, int imageRotation, int cameraId) {
        return base.crop_face(yuv, rect, imageRotation, cameraId);
    }

    /**
     * Detect faces in an image.
     *
     * @param image image data.
     * @return the detection results.
     */
    public List<mipsDetectResult> mipsDetectFaces(byte[] image, int width, int height) {
        return base.mipsDetectFaces(image, width, height);
    }


    /**
     * The single-buffer overloads pass rotation and camera id; the overloads at 516 and 520
     * instead take separate rgb and ir buffers, each with its own width and height.
     */
    public int mipsDetectOneFrame(byte[] image_data, int imageRotation, int cameraId) {
        return base.mipsDetectOneFrame(image_data, imageRotation, cameraId);
    }

    public int mipsDetectOneFrame(byte[] image_data, int imageRotation, int cameraId, int faceQuality) {
        return base.mipsDetectOneFrame(image_data, imageRotation, cameraId, faceQuality);
    }

    /**
     * The mirror and face-move settings below go straight to base, so unlike the track and
     * detector presets they cannot be set before mipsInit.
     */
    public void mipsEnableMirrorFrame() {
        base.mipsEnableMirrorFrame();
    }

    public void mipsDisableMirrorFrame() {
        base.mipsDisableMirrorFrame();
    }

    public void mipsSetMirrorFrameNum(int num) {
        base.mipsSetMirrorFrameNum(num);
    }

    public int mipsGetMirrorFrameNum() {
        return base.mipsGetMirrorFrameNum();
    }

    public void mipsEnableFaceMoveDetect() {
        base.mipsEnableFaceMoveDetect();
    }

    public void mipsDisableFaceMoveDetect() {
        base.mipsDisableFaceMoveDetect();
    }

    /**
     * The only delegate here that tolerates a missing engine; it returns -1 before mipsInit has
     * created base.
     */
    public int mipsGetFaceMoveDetectState() {
        return base != null ? base.mipsGetFaceMoveDetectState() : -1;
    }

    public void mipsSetFaceMoveDetectTimer(int time) {
        base.mipsSetFaceMoveDetectTimer(time);
    }

    public int mipsGetFaceMoveDetectTimer() {
        return base.mipsGetFaceMoveDetectTimer();
    }

    public void mipsSetFaceMoveRitio_THRESHOLD(float f) {
        base.mipsSetFaceMoveRitio_THRESHOLD(f);
    }

    public float mipsGetFaceMoveRitio_THRESHOLD() {
        return base.mipsGetFaceMoveRitio_THRESHOLD();
    }

    public void mipsSetFaceMoveDetectRatioMode(int mode) {
        base.mipsSetFaceMoveDetectRatioMode(mode);
    }

    public int mipsGetFaceMoveDetectRatioMode() {
        return base.mipsGetFaceMoveDetectRatioMode();
    }

    public int mipsDetectOneFrame(byte[] rgb, int widthRgb, int heightRgb, byte[] ir, int widthIr, int heightIr) {
        return base.mipsDetectOneFrame(rgb, widthRgb, heightRgb, ir, widthIr, heightIr);
    }

    public int mipsDetectOneFrame(byte[] rgb, int widthRgb, int heightRgb, byte[] ir, int widthIr, int heightIr, int faceQuality) {
        return base.mipsDetectOneFrame(rgb, widthRgb, heightRgb, ir, widthIr, heightIr, faceQuality);
    }

    public void mipsEnableFaceAttr() {
        base.mipsEnableFaceAttr();
    }

    public void mipssDisableRefreshFaceAttr() {
        base.mipssDisableRefreshFaceAttr();
    }

    public void mipsDisableFaceAttr() {
        base.mipsDisableFaceAttr();
    }

    public int mipsGetFaceAttrState() {
        return base.mipsGetFaceAttrState();
    }

    public int mipsGetRefreshFaceAttrState() {
        return base.mipsGetRefreshFaceAttrState();
    }

    public void mipsEnableRefreshFaceAttr() {
        base.mipsEnableRefreshFaceAttr();
    }

    public void mipsDisableRefreshFaceAttr() {
        base.mipsDisableRefreshFaceAttr();
    }

    public void mipsEnableFaceVerifyArea() {
        base.mipsEnableFaceVerifyArea();
    }

    public void mipsDisableFaceVerifyArea() {
        base.mipsDisableFaceVerifyArea();
    }

    public int mipsGetFaceVerifyAreaState() {
        return base.mipsGetFaceVerifyAreaState();
    }

    public void mipsFaceVerifyAreaManuReset() {
        base.mipsFaceVerifyAreaManuReset();
    }

    public void mipsFaceVerifyAreaAutoReset() {
        base.mipsFaceVerifyAreaAutoReset();
    }

    public void mipsSetFaceVerifyArea(Rect rect) {
        base.mipsSetFaceVerifyArea(rect);
    }

    public Rect mipsGetFaceVerifyArea() {
        return base.mipsGetFaceVerifyArea();
    }

    public void mipsEnableRefreshFaceRect() {
        base.mipsEnableRefreshFaceRect();
    }

    public void mipsDisableRefreshFaceRect() {
        base.mipsDisableRefreshFaceRect();
    }

    public int mipsEnableFaceLiveness() {
        return base.mipsEnableFaceLiveness();
    }


    public void mipsDisableFaceLiveness() {
        base.mipsDisableFaceLiveness();
    }

    public int mipsGetFaceLivenessState() {
        return base.mipsGetFaceLivenessState();
    }

    public int mipsGetLivenessMode() {
        return base.mipsGetLivenessMode();
    }

    public void mipsEnableRefreshFaceLiveness() {
        base.mipsEnableRefreshFaceLiveness();
    }

    public void mipsDisableRefreshFaceLiveness() {
        base.mipsDisableRefreshFaceLiveness();
    }

    public int mipsGetRefreshFaceLivenessState() {
        return base.mipsGetRefreshFaceLivenessState();
    }

    public void mipsEnableFaceFeature() {
        base.mipsEnableFaceFeature();
    }

    public void mipsDisableFaceFeature() {
        base.mipsDisableFaceFeature();
    }

    public int mipsGetFaceFeatureState() {
        return base.mipsGetFaceFeatureState();
    }

    public void mipsEnableVipFaceVerify() {
        base.mipsEnableVipFaceVerify();
    }

    public void mipsDisableVipFaceVerify() {
        base.mipsDisableVipFaceVerify();
    }

    public int mipsGetVipFaceVerifyState() {
        return base.mipsGetVipFaceVerifyState();
    }

    public void mipsEnableRefreshFaceVIP() {
        base.mipsEnableRefreshFaceVIP();
    }

    public void mipsDisableRefreshFaceVIP() {
        base.mipsDisableRefreshFaceVIP();
    }

    public int mipsGetRefreshFaceVIPState() {
        return base.mipsGetRefreshFaceVIPState();
    }

    /**
     * Two lookups against the engine's face database: one from a ready feature, one from raw image
     * bytes with their size.
     */
    public int mipsVerifyInFaceDB(mipsFaceFeature mipsFaceFeature) {
        return base.mipsVerifyInFaceDB(mipsFaceFeature);
    }

    public int mipsVerifyInFaceDB(byte[] image, int width, int height) {
        return base.mipsVerifyInFaceDB(image, width, height);
    }

    public void mipsEnableIDFeature() {
        base.mipsEnableIDFeature();
    }

    public void mipsDisableIDFeature() {
        base.mipsDisableIDFeature();
    }

    public int mipsGetIDFeatureState() {
        return base.mipsGetIDFeatureState();
    }

    public void mipsEnableIDFeatureCropFace() {
        base.mipsEnableIDFeatureCropFace();
    }

    public void mipsDisableIDFeatureCropFace() {
        base.mipsDisableIDFeatureCropFace();
    }

    public int mipsGetIDFeatureCropFaceState() {
        return base.mipsGetIDFeatureCropFaceState();
    }

    public void mipsEnableUpdataKeyPoint() {
        base.mipsEnableUpdataKeyPoint();
    }

    public void mipsDisableUpdataKeyPoint() {
        base.mipsDisableUpdataKeyPoint();
    }

    public int verifyVipImage(String[] path, int index) {
        return base.verifyVipImage(path, index);
    }

    public mipsFaceVerifyInfo verifyVipImage(Bitmap bitmap) {
        return base.verifyVipImage(bitmap);
    }

    public int mipsGetFaceCnt() {
        return base.mipsGetFaceCnt();
    }

    public void capturePictures(String path) {
        base.capturePictures(path);
    }

    public Bitmap[] mipsGetFaceBitmap() {
        return base.mipsGetFaceBitmap();
    }

    public mipsFaceInfoTrack[] mipsGetFaceInfoDetected() {
        return base.mipsGetFaceInfoDetected();
    }

    public int initFaceDB(Context context, String path, String name, int type) {
        return base.initFaceDB(context, path, name, type);
    }

    public int saveFaceDB(String filePath) {
        return base.saveFaceDB(filePath);
    }

    public int addOneFaceToDB(Context context, mipsFaceVipDB faceItem) {
        return base.addOneFaceToDB(context, faceItem);
    }

    public int addOneFaceToDB(Context context, byte[] yuvImage, int position) {
        return base.addOneFaceToDB(context, yuvImage, position);
    }

    /**
     * The public name differs from the engine method it calls, mipsBulkDeleteFaces; the engine's
     * list is returned as is.
     */
    public List<mipsDeleteResult> deleteBulkFacesFrDB(Context context, int[] indexes) {
        return base.mipsBulkDeleteFaces(context, indexes);
    }

    public int deleteOneFaceFrDB(Context context, int index) {
        return base.deleteOneFaceFrDB(context, index);
    }

    public mipsFaceFeature mipsGetFeatureFrDB(int position) {
        return base.mipsGetFeatureFrDB(position);
    }

    public int deleteAllFaceFrDB(Context context) {
        return base.deleteAllFaceFrDB(context);
    }

    public int mipsGetDbFaceCnt(){
        return base.mipsGetDbFaceCnt();
    }

    public mipsFaceFeature mipsGetFeature(Bitmap bitmap) {
        return base.mipsGetFeature(bitmap);
    }

    public mipsFaceFeature mipsGetFeature(Bitmap bitmap, boolean isCropBitmap) {
        return base.mipsGetFeature(bitmap, isCropBitmap);
    }

    public mipsFaceFeature mipsGetFeature(byte[] bitmap, int wight,int height) {
        return base.mipsGetFeature(bitmap, wight,height);
    }

    public mipsFaceFeature mipsGetFeature(byte[] bitmap, int wight,int height,int angle) {
        return base.mipsGetFeature(bitmap, wight,height,angle);
    }

    /**
     * The float overload compares two features, while the int overload at 773 compares image bytes
     * with a bitmap.
     */
    public float mipsVerifyID(mipsFaceFeature feature1, mipsFaceFeature feature2) {
        return base.mipsVerifyID(feature1, feature2);
    }

    public int mipsVerifyID(byte[] image, int width, int height, Bitmap bitmap) {
        return base.mipsVerifyID(image, width, height, bitmap);
    }

    public void killTread() {
        base.killTread();
    }

    public void mipsSetFaceWidthThrehold(int value) {
        base.mipsSetFaceWidthThrehold(value);
    }

    public int mipsGetFaceWidthThrehold() {
        return base.mipsGetFaceWidthThrehold();
    }

    public void mipsSetYawAngle(float value) {
        base.mipsSetYawAngle(value);
    }

    public float mipsGetYawAngle() {
        return base.mipsGetYawAngle();
    }

    public void mipsSetRollAngle(float value) {
        base.mipsSetRollAngle(value);
    }

    public float mipsGetRollAngle() {
        return base.mipsGetRollAngle();
    }

    public void mipsSetPitchAngle(float value) {
        base.mipsSetPitchAngle(value);
    }

    public float mipsGetPitchAngle() {
        return base.mipsGetPitchAngle();
    }

    public void mipsSetFaceScoreThrehold(float value) {
        base.mipsSetFaceScoreThrehold(value);
    }

    public float mipsGetFaceScoreThrehold() {
        return base.mipsGetFaceScoreThrehold();
    }

    public void mipsSetSimilarityThrehold(float value) {
        base.mipsSetSimilarityThrehold(value);
    }

    public float mipsGetSimilarityThrehold() {
        return base.mipsGetSimilarityThrehold();
    }

    public void mipsSetSimilarityThreholdMask(float value) {
        base.mipsSetSimilarityThreholdMask(value);
    }

    public float mipsGetSimilarityThreholdMask() {
        return base.mipsGetSimilarityThreholdMask();
    }

    public void mipsSetFaceScoreThreholdVIP(float value) {
        base.mipsSetFaceScoreThreholdVIP(value);
    }

    public float mipsGetFaceScoreThreholdVIP() {
        return base.mipsGetFaceScoreThreholdVIP();
    }

    public void mipsSetVIPYawAngle(float value) {
        base.mipsSetVIPYawAngle(value);
    }

    public float mipsGetVIPYawAngle() {
        return base.mipsGetVIPYawAngle();
    }

    public void mipsSetVIPRollAngle(float value) {
        base.mipsSetVIPRollAngle(value);
    }

    public float mipsGetVIPRollAngle() {
        return base.mipsGetVIPRollAngle();
    }

    public void mipsSetVIPPitchAngle(float value) {
        base.mipsSetVIPPitchAngle(value);
    }

    public float mipsGetVIPPitchAngle() {
        return base.mipsGetVIPPitchAngle();
    }

    public int mipsGetVIPDetectFaceWidthThrehold() {
        return base.mipsGetVIPDetectFaceWidthThrehold();
    }

    public void mipsSetVIPDetectFaceWidthThrehold(int value) {
        base.mipsSetVIPDetectFaceWidthThrehold(value);
    }

    public void mipsSetVerifyScoreThrehold(float value) {
        base.mipsSetVerifyScoreThrehold(value);
    }

    public float mipsGetVerifyScoreThrehold() {
        return base.mipsGetVerifyScoreThrehold();
    }

    public void mipsSetPicRollAngle(float value) {
        base.mipsSetPicRollAngle(value);
    }

    public float mipsGetPicRollAngle() {
        return base.mipsGetPicRollAngle();
    }

    public void mipsSetPicPitchAngle(float value) {
        base.mipsSetPicPitchAngle(value);
    }

    public float mipsGetPicPitchAngle() {
        return base.mipsGetPicPitchAngle();
    }

    public void mipsSetPicYawAngle(float value) {
        base.mipsSetPicYawAngle(value);
    }

    public float mipsGetPicYawAngle() {
        return base.mipsGetPicYawAngle();
    }

    public void mipsSetPicFaceWidthThrehold(int value) {
        base.mipsSetPicFaceWidthThrehold(value);
    }

    public int mipsGetPicFaceWidthThrehold() {
        return base.mipsGetPicFaceWidthThrehold();
    }

    public void mipsSetLivenessScoreThrehold(float value) {
        base.mipsSetLivenessScoreThrehold(value);
    }

    public float mipsGetLivenessScoreThrehold() {
        return base.mipsGetLivenessScoreThrehold();
    }

    public void mipsSetLivenessScoreThreholdBinocular(float value) {
        base.mipsSetLivenessScoreThreholdBinocular(value);
    }

    public float mipsGetLivenessScoreThreholdBinocular() {
        return base.mipsGetLivenessScoreThreholdBinocular();
    }

    public void mipsSetLivenessFaceWidthThrehold(int value) {
        base.mipsSetLivenessFaceWidthThrehold(value);
    }

    public int mipsGetLivenessFaceWidthThrehold() {
        return base.mipsGetLivenessFaceWidthThrehold();
    }

    public void mipsSetTrackPeriod(int period) {
        base.mipsSetTrackPeriod(period);
    }

    /**
     * The engine fills the parameters, then their sdkType is overwritten with this class's static
     * type, so callers see the type chosen by mipsCheckSdkType. A null result is returned as is.
     */
    public mipsSdkParameters mipsGetSdkParameters() {
        mipsSdkParameters mipsSdkParameters = base.mipsGetSdkParameters();
        if (mipsSdkParameters != null) {
            mipsSdkParameters.sdkType = sdkType;
        }
        return mipsSdkParameters;
    }

    public int mipsGetMaxFaceTrackCnt() {
        return base.mipsGetMaxFaceTrackCnt();
    }

    public void mipsSetMaxFaceTrackCnt(int cnt) {
        base.mipsSetMaxFaceTrackCnt(cnt);
    }

    public void mipsSetLivenessType(int type) {
        base.mipsSetLivenessType(type);
    }

    public int mipsGetLivenessType() {
        return base.mipsGetLivenessType();
    }

    public void mipsSetLivenessMode(int type) {
        base.mipsSetLivenessMode(type);
    }

    public int mipsGetLivenessDetectCnt() {
        return base.mipsGetLivenessDetectCnt();
    }

    public void mipsSetMaxLivenessDetectCnt(int count) {
        base.mipsSetMaxLivenessDetectCnt(count);
    }

    public void mipsEnableVipFastMod() {
        base.mipsEnableVipFastMod();
    }

    public void mipsDisableVipFastMod() {
        base.mipsDisableVipFastMod();
    }

    public int mipsGetVipFastMod() {
        return base.mipsGetVipFastMod();
    }

    public void mipsSetMaxVipVerifyCntThrehold(int cnt) {
        base.mipsSetMaxVipVerifyCntThrehold(cnt);
    }

    public int mipsGetVipVerifyCntThrehold() {
        return base.mipsGetVipVerifyCntThrehold();
    }

    public boolean mipsCheckVipIdValid(int mipsVipID) {
        return base.mipsCheckVipIdValid(mipsVipID);
    }

    /**
     * Same call that mipsInit logs after a successful init.
     */
    public String mipsGetAlgorithmInfo() {
        return base.mipsGetAlgorithmInfo();
    }

    /**
     * Only stores the value, which reaches the engine at the next mipsInit; calling it after init
     * leaves the running engine unchanged. Passing 0 clears any pending preset.
     */
    public void mipsSetTrackConfig(int trackConfig) {
        this.trackConfig = trackConfig;
    }

    /**
     * Stored like mipsSetTrackConfig and applied through applyDetectorConfig at the next mipsInit;
     * 0 clears the pending preset.
     */
    public void mipsSetDetectorConfig(int detectorConfig) {
        this.detectorConfig = detectorConfig;
    }

    public void mipsSetIDProCropFaceBorderwidth(int border) {
        base.mipsSetIDProCropFaceBorderwidth(border);
    }

    public int mipsGetIDProCropFaceBorderwidth() {
        return base.mipsGetIDProCropFaceBorderwidth();
    }

    /**
     * Stores preset 2, which applyTrackConfig turns into the engine's mipsSetTrackConfig106 during
     * mipsInit.
     */
    public void mipsSetTrackConfig106() {
        trackConfig = 2;
    }

    /**
     * Stores preset 2, applied as the engine's mipsSetDetectorConfig106 during mipsInit.
     */
    public void mipsSetDetectorConfig106() {
        detectorConfig = 2;
    }

    /**
     * Stores preset 1, applied as the engine's mipsSetTrackConfig21 during mipsInit.
     */
    public void mipsSetTrackConfig21() {
        trackConfig = 1;
    }

    /**
     * Stores preset 1, applied as the engine's mipsSetDetectorConfig21 during mipsInit.
     */
    public void mipsSetDetectorConfig21() {
        detectorConfig = 1;
    }

    /**
     * Unlike the config presets, the orientation setters reach the engine at once, so they need
     * the base that mipsInit creates.
     */
    public void mipsSetTrackPortrait() {
        base.mipsSetTrackPortrait();
    }

    public void mipsSetTrackReversePortrait() {
        base.mipsSetTrackReversePortrait();
    }

    public void mipsSetTrackReverseLandscape() {
        base.mipsSetTrackReverseLandscape();
    }

    public void mipsSetTrackLandscape() {
        base.mipsSetTrackLandscape();
    }
}
