/*
 * Static holder for the active hardware profile: camera rotations and preview size, mask and
 * mirroring flags, sound engine and the getRecRank-based flag. App.initSoundConfig calls one apply
 * method at startup, and each of them overwrites all nine fields. Until then the fields keep their
 * defaults: TDX_YS, UNISOUND, flags false, and sizes and rotations 0. Other code reads the public
 * fields directly.
 */
package com.lantedor.android.tdxface.app;

import com.lantedor.android.tdxface.util.DeviceUtils;

public class DeviceProfile {
    public enum DeviceModel {
        TDX_ZH500,
        TDX_WISLINK_V28,
        UNIUBI,
        TDX_YS,
        TDX_YS_YZ,
        SMDT,
    }

    public enum SoundEngine {
        UNISOUND, XFYUN, SYSTEM
    }

    public static DeviceModel model = DeviceModel.TDX_YS;

    public static SoundEngine engine = SoundEngine.UNISOUND;

    public static boolean mirrorImage = false;

    public static boolean enableMask = false;

    public static boolean highRecRank = false;

    public static int previewRotation;

    public static int captureRotation;

    public static int previewWidth;
    public static int previewHeight;

    public static void applyZh500() {
        model = DeviceModel.TDX_ZH500;
        engine = SoundEngine.UNISOUND;
        mirrorImage = false;
        enableMask = false;
        // True only when getRecRank() is 3. Uniubi, Ys and Smdt use the same rule, while
        // WislinkV28 and YsYz fix it to false.
        highRecRank = DeviceUtils.getDeviceConfig().getRecRank() == 3;
        previewRotation = 270;
        captureRotation = 90;
        previewWidth = 640;
        previewHeight = 480;
    }

    public static void applyWislinkV28() {
        model = DeviceModel.TDX_WISLINK_V28;
        engine = SoundEngine.UNISOUND;
        mirrorImage = false;
        enableMask = true;
        highRecRank = false;
        previewRotation = 90;
        captureRotation = 90;
        previewWidth = 640;
        previewHeight = 480;
    }

    public static void applyUniubi() {
        model = DeviceModel.UNIUBI;
        engine = SoundEngine.UNISOUND;
        mirrorImage = false;
        enableMask = false;
        highRecRank = DeviceUtils.getDeviceConfig().getRecRank() == 3;
        previewRotation = 270;
        captureRotation = 90;
        previewWidth = 640;
        previewHeight = 480;
    }

    public static void applyYs() {
        model = DeviceModel.TDX_YS;
        engine = SoundEngine.SYSTEM;
        mirrorImage = false;
        enableMask = false;
        highRecRank = DeviceUtils.getDeviceConfig().getRecRank() == 3;
        previewRotation = 270;
        captureRotation = 90;
        previewWidth = 1280;
        previewHeight = 720;
    }

    public static void applyYsYz() {
        model = DeviceModel.TDX_YS_YZ;
        engine = SoundEngine.SYSTEM;
        mirrorImage = false;
        enableMask = true;
        highRecRank = false;
        previewRotation = 0;
        captureRotation = 0;
        previewWidth = 720;
        previewHeight = 540;
    }

    public static void applySmdt() {
        model = DeviceModel.SMDT;
        engine = SoundEngine.SYSTEM;
        mirrorImage = false;
        highRecRank = DeviceUtils.getDeviceConfig().getRecRank() == 3;
        // Both sides of the comparison are the same literal, so this profile always sets
        // enableMask true and previewRotation 270.
        if ("smdt".equals("smdt")) {
            enableMask = true;
            previewRotation = 270;
        } else {
            enableMask = false;
            previewRotation = 90;
        }

        // Capture is rotated 270 here, unlike 90 or 0 in the other profiles.
        captureRotation = 270;
        previewWidth = 1280;
        previewHeight = 720;
    }
}
