package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.sensetime.faceapi.FaceAttributes;
import com.sensetime.faceapi.FaceDetector;
import com.sensetime.faceapi.FaceInfo2;
import com.sensetime.faceapi.AttributeDetector;
import com.sensetime.faceapi.FaceException;
import com.sensetime.faceapi.FaceFeature;
import com.sensetime.faceapi.FaceLicense;
import com.sensetime.faceapi.FaceSearcher;
import com.sensetime.faceapi.FaceVerifier;
import com.sensetime.faceapi.FacePoint;
import com.sensetime.faceapi.FaceRect;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceLibrary;
import com.sensetime.senseid.facepro.jniwrapper.library.ObjectHolder;
import com.brivilin.deviceauth.Auth;
import com.brivilin.mipsfacesdk.mipsDetectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Many overrides of mipsVideoFaceTrackBase below only store a value into a field or return a
 * constant. The working paths are mipsInit, mipsDetectOneFrame with a liveness track id, the
 * worker thread, the still-image feature and attribute methods, and the face database methods.
 */
public class mipsFaceTrackGerLiveness extends mipsVideoFaceTrackBase {

	/**
	 * Static, so every instance shares one native library object. mipsInit or mipsAt24Init creates
	 * it lazily, and the static loaded flags record the licenses that loadLicense and
	 * loadBasicLicense add to it.
	 */
	static FaceLibrary faceLibrary;
	static boolean basicLicenseReady;

	private static String licenseDirName = "mipsLic";
	private static String aiLicenseFileName = "mipsAi.lic";
	private static String gerLicenseFileName = "license_ger.lic";
	private static String license2FileName = "license2.lic";

	private static String attributeModelFileName = "attribute.model";
	private static String verifyModelFileName = "verify.model";

	private static boolean licenseChecked;
	private static int defaultMode = 1;
	public static int fps;

	static final String logTag;
	/**
	 * Set by loadBasicLicense and loadLicense after a successful load. While they are true, those
	 * loaders skip adding the license again, and mipsUninit does not clear them, so licenses load
	 * once per process.
	 */
	private static boolean basicLicenseLoaded;
	private static boolean livenessLicenseLoaded;

	private Thread mainThread;
	private byte[] frameBuffer;
	private Bitmap cachedBitmap;
	AttributeDetector attributeAnalyzer;
	private int unusedState3;
	private int previewWidth;
	private int previewHeight;
	private int unusedState4;
	private int unusedState5;
	private int unusedState6;
	/**
	 * Directory handed to FaceSearchDBManager.getInstance. initFaceDB sets it only in database
	 * mode 1, and the insert and remove calls that use it run only when dbMode is 1.
	 */
	private String dbPath;
	private FaceAttributes attributeResult;
	private Bitmap faceBitmap;
	/**
	 * Searcher that initFaceVerify builds on featureVerifier. searchFaceDb and searchFaceByFeature
	 * query it with a candidate array rebuilt from featureList on each call.
	 */
	private FaceSearcher verifier;
	private Thread workerThread;
	Thread copyThread;

	private Object pauseLock;
	private boolean paused;

	/**
	 * Region a face must lie in before it is queued for analysis. mipsSetFaceVerifyArea stores a
	 * copy here, and it is ignored whenever verifyAreaEnabledFlag is 0 or it is still null.
	 */
	private Rect verifyArea;
	/**
	 * In-memory face database of user IDs and features. It is null until initFaceDB, which fills
	 * it from FaceSearchDBManager in mode 1 or starts it empty otherwise; adds, deletes and
	 * searches take featureLock around it.
	 */
	private List<FeatureInfoItem> featureList;

	int frameWidth;
	int frameHeight;
	/**
	 * Slot table of tracked faces, of length mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, where a null
	 * slot is free. Slots are matched to the tracker's faces by FaceTRrackID, faceTrackLock guards
	 * them, and mipsGetFaceInfoDetected hands out this array itself.
	 */
	mipsFaceInfoTrack[] faceTracks;
	/**
	 * Value that mipsDetectOneFrame returns: 1 when something a caller should redraw changed in
	 * the frame, else 0.
	 */
	int faceChanged;
	int unusedCount2;
	/**
	 * Loop index of mipsDetectOneFrame, kept as a field; several still-image methods only print it
	 * in their log lines.
	 */
	int faceIndex;
	Bitmap[] faceBitmaps;

	/**
	 * Native tracker, created by createTracker in mipsInit and destroyed by mipsUninit. Every call
	 * into it goes through trackLock, so the per-frame track call, resets, limit changes and
	 * mipsGetFeature with a mode never overlap.
	 */
	private ObjectHolder trackerHandle = null;
	ObjectHolder livenessHandle = null;
	/**
	 * Orientation code passed to the tracker and to detectBytes; the four orientation setters use
	 * 1, 2, 4 and 8.
	 */
	int trackDirection = 1;

	/**
	 * Added to each new face's roll before that roll is compared with minRollAngle and
	 * maxRollAngle, which shifts the window.
	 */
	private int ageOffsetValue = 0;
	/**
	 * When 1, updateAttributes and updateAttributesWithTime add 2 to the reported age.
	 */
	private int ageOffsetEnabled = 0;
	/**
	 * When 0, mipsVerifyID also requires FileUtil.getValidState() to be true before it reports a
	 * match; markAgeOffsetSet sets it to 1.
	 */
	private int ageOffsetSet = 0;
	/**
	 * Loop condition of the worker. killTread sets it, and mipsInit clears it before it starts a
	 * new worker.
	 */
	boolean stopRequested = false;

	private boolean unusedFlag = false;
	private FaceDetector faceDetector = null;

	/**
	 * Frame copy read by the worker and by the crops in the raw-frame mipsGetFeature overloads. It
	 * is allocated as width*height*2 bytes, with its size kept in xBufferWidth and xBufferHeight
	 * (640x480 gives 614400 bytes), and it is written only while pendingCopy is 0.
	 */
	byte[] cropBuffer = null;
	/**
	 * All-zero frame fed to the tracker in place of the camera frame when a reset is pending;
	 * yBufferWidth and yBufferHeight hold the size it was made for.
	 */
	private byte[] trackBuffer = null;

	/**
	 * Image format code passed to every track call.
	 */
	int detectMode = 3;
	/**
	 * Handshake with the worker. It is 0 while the worker is idle and the queues may be filled,
	 * and 1 from the moment mipsDetectOneFrame copies the frame until the worker has cleared the
	 * queues. Every queuing test in mipsDetectOneFrame requires 0, so the lists are not appended
	 * to while the worker walks them.
	 */
	int pendingCopy = 0;

	private byte[] extraBuffer = null;
	private int unusedState7 = 0;
	private int unusedState8 = 0;
	private int unusedState9 = 0;

	int xBufferWidth = 0;
	int xBufferHeight = 0;
	int yBufferWidth = 0;
	int yBufferHeight = 0;

	/**
	 * Extracts and compares features. featureLock is held around its use, and verifier is built on
	 * top of it.
	 */
	FaceVerifier featureVerifier = null;

	private int unusedState1 = 0;
	/**
	 * Number of faces reported in the current frame, returned by mipsGetFaceCnt. It is compared
	 * with lastFaceCount, so a change in the count alone marks the frame as changed.
	 */
	private int faceCount = 0;
	private int detectedCount = 0;
	private int unusedState2 = 0;
	private int lastFaceCount = 0;
	/**
	 * Feature switches read by mipsDetectOneFrame and by the time bookkeeping, where 1 means on:
	 * identity search, attribute analysis and liveness queuing.
	 */
	int vipVerifyEnabled = 0;
	int attrEnabled = 1;
	int livenessEnabled = 1;
	int unusedSwitch = 0;
	private int keyPointEnabled = 0;

	/**
	 * Minimum search or comparison score that counts as a match, used by the worker, mipsVerifyID
	 * and mipsVerifyInFaceDB. With the default 0.7, a best score of 0.82 matches and 0.6 does not.
	 */
	float similarityThreshold = 0.7F;

	/**
	 * featureLock covers featureVerifier, verifier and featureList; detectLock covers the
	 * still-image detector; trackLock covers the native tracker; attributeLock covers the
	 * attribute analyzer; faceTrackLock covers the slot table through its read and write locks.
	 */
	Lock featureLock = new ReentrantLock();
	private Lock detectLock = new ReentrantLock();
	private Lock trackLock = new ReentrantLock();
	Lock attributeLock = new ReentrantLock();
	private ReadWriteLock faceTrackLock = new ReentrantReadWriteLock();

	/**
	 * Refresh switches. When one is 1, a face that already has a result of that kind is analysed
	 * again instead of only having its position refreshed; refreshRectFlag instead makes every
	 * matched face count as a change.
	 */
	int refreshRectFlag = 0;
	int refreshAttrFlag = 0;
	int refreshVipFlag = 0;
	private int refreshLivenessFlag = 0;

	FaceFeature faceDbVerifier = null;
	byte[] bytesFea1 = null;
	byte[] bytesFea2 = null;
	/**
	 * Length of faceBitmaps.
	 */
	int maxDetectCount = 10000;
	/**
	 * Number of attempts loadLicense and loadBasicLicense make, 10 ms apart, before they give up
	 * with -6. With 5 attempts, a license that never loads costs about 50 ms.
	 */
	int maxLicenseRetries = 5;
	int unusedCount = 0;
	/**
	 * A score that updateLiveness receives below this value marks the face live (flgLiveness 1):
	 * 0.4 gives 1 and 0.99 gives 0.
	 */
	float livenessThreshold = 0.98F;

	/**
	 * Pose window a newly seen face must fall in before it gets a slot. The setters keep each pair
	 * symmetric around zero, and the still-image attribute methods reuse this window.
	 */
	private float maxYawAngle = 30.0F;
	private float minYawAngle = -30.0F;
	private float maxPitchAngle = 25.0F;
	private float minPitchAngle = -25.0F;
	private float maxRollAngle = 30.0F;
	private float minRollAngle = -30.0F;

	/**
	 * Minimum tracker score for a face to be kept. mipsInit resets it to defaultScoreThreshold, so
	 * a value set before mipsInit is overwritten.
	 */
	private float faceScoreThreshold = 0.5F;
	private float unusedAngle = 9.9F;
	private float defaultScoreThreshold = 0.5F;

	/**
	 * Narrower pose window a tracked face must fall in before it is queued for identity search.
	 */
	private float vipMaxYawAngle = 25.0F;
	private float vipMinYawAngle = -25.0F;
	private float vipMaxPitchAngle = 20.0F;
	private float vipMinPitchAngle = -20.0F;
	private float vipMaxRollAngle = 20.0F;
	private float vipMinRollAngle = -20.0F;

	/**
	 * mipsInit resets this to defaultVipScoreThreshold.
	 */
	private float vipScoreThreshold = 9.9F;
	private float unusedAngle2 = 9.9F;
	private float defaultVipScoreThreshold = 0.5F;

	/**
	 * Minimum detector score used by the still-image paths: feature extraction, attributes, adding
	 * to the database and the image quality checks.
	 */
	private float verifyScoreThreshold = 0.7F;
	/**
	 * Cap on the faces the tracker reports; only mipsSetMaxFaceTrackCnt passes it to the tracker.
	 */
	private int maxFaceTrackCount = 4;
	private int unusedWidth1 = 80;
	/**
	 * Width thresholds in pixels. The VIP width gates identity-search queuing and mipsGetFeature
	 * on raw frames, the pic width gates still images that are added or checked, the plain width
	 * gates new tracked faces, and the liveness width gates liveness queuing.
	 */
	private int vipFaceWidthThreshold = 90;

	private int picFaceWidthThreshold = 90;
	private int faceWidthThreshold = 90;

	private int livenessFaceWidthThreshold = 200;

	/**
	 * verifyAreaEnabledFlag turns the verify area on. verifyAreaAutoReset lets a face that left
	 * the area after its liveness result trigger a tracker reset. resetTrackFlag makes the next
	 * mipsDetectOneFrame feed the tracker a blank frame.
	 */
	private int verifyAreaEnabledFlag = 0;
	private int verifyAreaAutoReset = 0;
	private int resetTrackFlag = 0;

	/**
	 * Authorization sources that mipsInit tries in order: the license file, then the list file,
	 * then every .lic file in the list directory. A license path given to mipsInit replaces the
	 * first one.
	 */
	private String authLicensePath = "/sdcard/mipsLic/mipsAi.lic";
	private String authListLicensePath = "/system/smdt/mipslist1.lic";
	private String authListDirectory = "/system/smdt/mipslist";

	// faces queued for attribute analysis
	List<FaceInfo2> livenessVipResults = new ArrayList<>();

	// faces queued for VIP verification
	List<FaceInfo2> livenessResults = new ArrayList<>();

	// faces queued for liveness detection
	List<com.sensetime.senseid.facepro.jniwrapper.library.FaceInfo2> pendingFeatures = new ArrayList<>();

	private List<FaceInfo2> pendingVerifyResults = new ArrayList<>();

	private int[] unusedIds1 = {25771};
	private int[] unusedIds2 = {3141};

	/**
	 * A value of 1 keeps FaceSearchDBManager in step with featureList; any other value keeps the
	 * database in memory only.
	 */
	private int dbMode = 0;

	/**
	 * Configuration codes read only when mipsInit creates the tracker or the still-image detector.
	 * Creation happens only while the handle is null, so a new value takes effect on the first
	 * mipsInit or after mipsUninit.
	 */
	private int trackConfig = 1114624;
	private int detectorConfig = 4608;

	/**
	 * Counted down once when the worker loop exits. mipsUninit joins the worker thread instead.
	 */
	final CountDownLatch initLatch = new CountDownLatch(1);

	/**
	 * Motion test settings. The threshold is a fraction of the face size in ratio mode 0 and a
	 * pixel offset in any other mode, and the timer is the number of still frames that must pass
	 * before a face counts as motionless.
	 */
	private float moveRatioThreshold = 20.0F;
	private int moveDetectEnabled = 0;
	private int moveRatioMode = 1;
	private int moveDetectTimer = 5;

	/**
	 * cropFaceEnabled adds a face crop to mipsGetFeature results. cropBorderWidth is the total
	 * margin, split evenly between opposite sides.
	 */
	int cropFaceEnabled = 0;
	int cropBorderWidth = 200;

	/**
	 * Pose window for still images, used when adding to the database and by verifyVipImage.
	 */
	private float picMaxYawAngle = 10.0F;
	private float picMinYawAngle = -10.0F;
	private float picMaxPitchAngle = 10.0F;
	private float picMinPitchAngle = -10.0F;
	private float picMaxRollAngle = 10.0F;
	private float picMinRollAngle = -10.0F;

	/**
	 * Number of candidates requested from the searcher; only the first one is used.
	 */
	private int searchTopN = 1;

	private int vipFastMode = 1;

	static {
		logTag = "mipsFaceTrackGerLiveness";
	}


	/**
	 * Resets the tracker at once under trackLock, unlike mipsResetTrack, which defers the reset to
	 * the next frame. It does nothing before mipsInit has created the tracker.
	 */
	public void doResetTrack() {
		if(trackerHandle == null  || faceLibrary == null ){
			return;
		}
		if(trackerHandle.getValue() == null){
			return ;
		}
		trackLock.lock();
		faceLibrary.resetTracker(trackerHandle.getValue());
		trackLock.unlock();
	}

	private static int getDefaultMode() {
		return defaultMode;
	}


	/**
	 * Must run before pauseWorker, resumeWorker, waitWhilePaused or isPaused, since they all
	 * synchronize on pauseLock; mipsInit calls it on every initialization.
	 */
	private void initPauseLock() {
			this.pauseLock = new Object();
			this.paused = false;
	}

	/**
	 * Returns -4 when the library hands back an empty handle. mipsInit turns any non-zero result
	 * into -2 and drops the handle, so the next call tries again. The new tracker is reset once
	 * before use.
	 */
	private int createTracker() {
		int config = trackConfig;
		Log.d("SenseId", "begin to createTracker with config: " + config + ", at: " + SystemClock.elapsedRealtime());
		trackerHandle = faceLibrary.createTracker(null, config);
		Log.d("SenseId", "createTracker: " + trackerHandle + ", at: " + SystemClock.elapsedRealtime());
		if (trackerHandle.getValue() == null) {
			return -4;
		}
		Log.d("SenseId", "begin to resetTracker: " + trackerHandle.getValue() + ", at: " + SystemClock.elapsedRealtime());
		faceLibrary.resetTracker(trackerHandle.getValue());
		Log.d("SenseId", "resetTracker, at: " + SystemClock.elapsedRealtime());
		return 0;
	}



	/**
	 * Replaces the slot table and the bitmap array, so every tracked face is forgotten on each
	 * mipsInit.
	 */
	private void initFaceArrays() {
		faceTracks = new mipsFaceInfoTrack[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
		faceBitmaps = new Bitmap[maxDetectCount];
		for (int n = 0; n < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; n++) {
			faceTracks[n] = null;
		}
	}

	/**
	 * Returns the verifier's score, or 0.0001 when either input is null or the comparison throws,
	 * which stays below any usual similarity threshold. featureLock is held around the native
	 * comparison.
	 */
	private float compareFeature(byte[] feature1, byte[] feature2) {
		if (feature1 != null && feature2 != null) {
			FaceFeature fea1 = new FaceFeature(feature1);
			FaceFeature fea2 = new FaceFeature(feature2);
			featureLock.lock();
			float compareResult = 0.0001F;
			try {
				compareResult = featureVerifier.compareFeatures(fea1, fea2);
				fea1.release();
				fea2.release();
			} catch (FaceException ex) {
				Log.d(logTag, "mipsCompareFeature: verify.compareFeature" + ex.getLocalizedMessage());
			}
			featureLock.unlock();
			return compareResult;
		}
		return 0.0001F;
	}


	/**
	 * Crops a face out of a frame stored as a full-size luma plane followed by interleaved chroma
	 * rows at half height, which is how mipsDetectOneFrame stores frames in cropBuffer. The bounds
	 * of faceInfo are clamped to the image in place, so the caller's rectangle changes. Returns
	 * null for an empty rectangle, for null data, or when any row copy would run past either
	 * buffer.
	 */
	private Bitmap mipsCropFaceSource(byte[] imgData, com.sensetime.mid.faceapi.types.FaceInfo2 faceInfo, int imageWidth, int imageHeight) {
		if (faceInfo.bounds.left < faceInfo.bounds.right && faceInfo.bounds.top < faceInfo.bounds.bottom) {
			if (imgData == null) {
				return null;
			}
			Rect rect2 = faceInfo.bounds;
			if (rect2.right > imageWidth) {
				rect2.right = imageWidth;
			}
			if (rect2.bottom > imageHeight) {
				rect2.bottom = imageHeight;
			}
			if (rect2.left < 0) {
				rect2.left = 0;
			}
			if (rect2.top < 0) {
				rect2.top = 0;
			}
			// align the crop to even coordinates for the NV21 chroma plane
			int left = rect2.left / 2 * 2;
			// Worked example: bounds (101, 51, 200, 150) become left 100, right 200, top 50 and
			// bottom 150, so the crop is 100 by 100 pixels.
			int right = (rect2.right + 1) / 2 * 2;
			int top = rect2.top / 2 * 2;
			int bottom = (rect2.bottom + 1) / 2 * 2;
			int dstWidth = right - left;
			int dstHeight = bottom - top;
			// The bounds checks treat the source as width*height*2 bytes, matching how cropBuffer
			// is allocated. The destination holds the luma block followed by half as many chroma
			// rows.
			int lumaSize = imageHeight * imageWidth;
			int sizeSrc = lumaSize * 2;
			int sizeDst = dstWidth * dstHeight * 2;
			byte[] dst = new byte[sizeDst];

			// Luma pass: one row of dstWidth bytes per image row, starting at the crop's top-left
			// pixel.
			int addrBaseSrc = top * imageWidth + left;
			int addrBaseDst = 0;
			for (int row = 0; row < dstHeight; row++) {
				if (addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc || addrBaseDst > sizeDst
						|| addrBaseDst + dstWidth > sizeDst) {
					Log.e(logTag, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth
							+ " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
					Log.e(logTag, "rectFace.left:" + rect2.left + " rectFace.right:" + rect2.right + " rectFace.top:"
							+ rect2.top + " rectFace.bottom:" + rect2.bottom);
					return null;
				}
				System.arraycopy(imgData, addrBaseSrc, dst, addrBaseDst, dstWidth);
				addrBaseSrc += imageWidth;
				addrBaseDst += dstWidth;
			}

			// Chroma pass: the chroma plane begins after lumaSize bytes, and each of its rows
			// serves two image rows, hence top/2; an even left keeps each chroma pair whole. In
			// the example, with a 640-pixel-wide image, it starts at lumaSize + 25*640 + 100 and
			// copies 50 rows.
			addrBaseSrc = lumaSize + top / 2 * imageWidth + left;
			addrBaseDst = dstWidth * dstHeight;
			for (int row = 0; row < dstHeight / 2; row++) {
				if (addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc || addrBaseDst > sizeDst
						|| addrBaseDst + dstWidth > sizeDst) {
					Log.e(logTag, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth
							+ " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
					Log.e(logTag, "rectFace.left:" + rect2.left + " rectFace.right:" + rect2.right + " rectFace.top:"
							+ rect2.top + " rectFace.bottom:" + rect2.bottom);
					return null;
				}
				System.arraycopy(imgData, addrBaseSrc, dst, addrBaseDst, dstWidth);
				addrBaseSrc += imageWidth;
				addrBaseDst += dstWidth;
			}
			// The packed crop and its size go to a library call whose result is returned as the
			// bitmap.
			return com.sensetime.mid.faceapi.b.a_2.a(dst, dstWidth, dstHeight);
		}
		return null;
	}

	/**
	 * Same crop as mipsCropFaceSource, but on a rectangle the caller supplies, which is clamped in
	 * place. The raw-frame mipsGetFeature overloads call it on cropBuffer with a rectangle widened
	 * by cropBorderWidth.
	 */
	@Override
	public Bitmap crop_face(byte[] imgData, Rect rect2, int imageWidth, int imageHeight) {
		if (rect2.left < rect2.right && rect2.top < rect2.bottom) {
			if (imgData == null) {
				return null;
			}
			if (rect2.right > imageWidth) {
				rect2.right = imageWidth;
			}
			if (rect2.bottom > imageHeight) {
				rect2.bottom = imageHeight;
			}
			if (rect2.left < 0) {
				rect2.left = 0;
			}
			if (rect2.top < 0) {
				rect2.top = 0;
			}
			// align the crop to even coordinates for the NV21 chroma plane
			int left = rect2.left / 2 * 2;
			int right = (rect2.right + 1) / 2 * 2;
			int top = rect2.top / 2 * 2;
			int bottom = (rect2.bottom + 1) / 2 * 2;
			int dstWidth = right - left;
			int dstHeight = bottom - top;
			int lumaSize = imageHeight * imageWidth;
			int sizeSrc = lumaSize * 2;
			int sizeDst = dstWidth * dstHeight * 2;
			byte[] dst = new byte[sizeDst];

			int addrBaseSrc = top * imageWidth + left;
			int addrBaseDst = 0;
			for (int row = 0; row < dstHeight; row++) {
				if (addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc || addrBaseDst > sizeDst
						|| addrBaseDst + dstWidth > sizeDst) {
					Log.e(logTag, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth
							+ " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
					Log.e(logTag, "rectFace.left:" + rect2.left + " rectFace.right:" + rect2.right + " rectFace.top:"
							+ rect2.top + " rectFace.bottom:" + rect2.bottom);
					return null;
				}
				System.arraycopy(imgData, addrBaseSrc, dst, addrBaseDst, dstWidth);
				addrBaseSrc += imageWidth;
				addrBaseDst += dstWidth;
			}

			addrBaseSrc = lumaSize + top / 2 * imageWidth + left;
			addrBaseDst = dstWidth * dstHeight;
			for (int row = 0; row < dstHeight / 2; row++) {
				if (addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc || addrBaseDst > sizeDst
						|| addrBaseDst + dstWidth > sizeDst) {
					Log.e(logTag, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth
							+ " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
					Log.e(logTag, "rectFace.left:" + rect2.left + " rectFace.right:" + rect2.right + " rectFace.top:"
							+ rect2.top + " rectFace.bottom:" + rect2.bottom);
					return null;
				}
				System.arraycopy(imgData, addrBaseSrc, dst, addrBaseDst, dstWidth);
				addrBaseSrc += imageWidth;
				addrBaseDst += dstWidth;
			}
			return com.sensetime.mid.faceapi.b.a_2.a(dst, dstWidth, dstHeight);
		}
		return null;
	}

	/**
	 * Drops every slot whose flgInUse is 0 once the frame loop in mipsDetectOneFrame has set it
	 * for the faces it kept.
	 */
	private void removeUnusedTracks() {
		faceTrackLock.writeLock().lock();
		for (int n = 0; n < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; n++) {
			if (faceTracks[n] != null && faceTracks[n].flgInUse == 0) {
				faceTracks[n] = null;
			}
		}
		faceTrackLock.writeLock().unlock();
	}

	/**
	 * Returns 1 when motion detection is off, so the callers' "> 0" test passes. Otherwise it
	 * returns -1 for a bad index or an incomplete record, and the record's motionless flag (0 or
	 * 1) for a valid one.
	 */
	private int getMotionState(int item) {
		if (moveDetectEnabled == 0)
			return 1;
		faceTrackLock.readLock().lock();
		int result = -1;
		if (item >= 0 && item < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[item] != null
				&& faceTracks[item].faceRectLastFrame != null && faceTracks[item].faceRect != null) {

			result = faceTracks[item].flgFaceMotionless;
		}

		faceTrackLock.readLock().unlock();
		return result;
	}

	/**
	 * Counts consecutive frames in which the face's top-left corner stayed within the threshold,
	 * and marks the face motionless once the count, taken before its increment, exceeds
	 * moveDetectTimer; any larger move resets both. With the timer at 5 in pixel mode, the seventh
	 * still frame in a row sets the flag. The rectangle updaters call it while holding the write
	 * lock, and the read-write lock lets that same thread take the read lock.
	 */
	private int updateMotionState(int idxInArray) {
		faceTrackLock.readLock().lock();
		int ret = -1;
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		}
		else {
			if (faceTracks[idxInArray] == null || faceTracks[idxInArray].faceRectLastFrame == null
					|| faceTracks[idxInArray].faceRect == null) {

			}
			else {
				Rect rectLastFrame = faceTracks[idxInArray].faceRectLastFrame;
				Rect rectThisFrame = faceTracks[idxInArray].faceRect;
				int y_diff = Math.abs(rectThisFrame.top - rectLastFrame.top);
				int x_diff = Math.abs(rectThisFrame.left - rectLastFrame.left);

				int pixelChangeCnt = 0;

				if(moveRatioMode == 0){

					// Ratio mode: each offset is divided by the current face width or height, so a
					// 10-pixel shift on a 200-pixel face gives 0.05.
					float x_diff_ratio = (float) x_diff/rectThisFrame.width();
					float y_diff_ratio = (float) y_diff/rectThisFrame.height();

					if (x_diff_ratio < moveRatioThreshold && y_diff_ratio < moveRatioThreshold) {
						pixelChangeCnt = faceTracks[idxInArray].moveDetectCnt ++;
						if (pixelChangeCnt > moveDetectTimer) {
							faceTracks[idxInArray].flgFaceMotionless = 1;

						}
					}
					else{
						faceTracks[idxInArray].moveDetectCnt = 0;
						faceTracks[idxInArray].flgFaceMotionless = 0;
					}

				}
				else{

					// Pixel mode: the raw offsets of the top and left edges are compared, so a
					// 4-pixel shift against the default 20 counts as still.
					if (y_diff < moveRatioThreshold && x_diff < moveRatioThreshold) {
						pixelChangeCnt = faceTracks[idxInArray].moveDetectCnt ++;
						if (pixelChangeCnt > moveDetectTimer) {
							faceTracks[idxInArray].flgFaceMotionless = 1;

						}
					}
					else{
						faceTracks[idxInArray].moveDetectCnt = 0;
						faceTracks[idxInArray].flgFaceMotionless = 0;
					}
				}

			}
		}

		faceTrackLock.readLock().unlock();
		return ret;
	}


	/**
	 * Scans the first size slots for the tracker's face id and returns the slot index, or -1 if
	 * none holds it. The read lock is released on both exit paths.
	 */
	private int findTrackIndex(int id, int size) {
		faceTrackLock.readLock().lock();
		if (size > 0) {
			for (int n = 0; n < size; n++) {
				if (faceTracks[n] != null && id == faceTracks[n].FaceTRrackID) {
					faceTrackLock.readLock().unlock();
					return n;
				}
			}
		}
		faceTrackLock.readLock().unlock();
		return -1;
	}

	/**
	 * The state getters below return -1 for an out-of-range index or an empty slot, and otherwise
	 * the record's flag. Callers compare the result with 1 or 0, so -1 matches neither.
	 */
	private int getAttrState(int item) {
		faceTrackLock.readLock().lock();
		int result = -1;
		if (item >= 0 && item < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[item] != null) {
				result = faceTracks[item].flgSetAttr;
		}

		faceTrackLock.readLock().unlock();
		return result;
	}

	private int getVipState(int item) {
		faceTrackLock.readLock().lock();

		int result = -1;
		if (item >= 0 && item < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[item] != null) {
				result = faceTracks[item].flgSetVIP;
		}

		faceTrackLock.readLock().unlock();
		return result;
	}

	/**
	 * Returns -2 for an out-of-range index, -1 for an empty slot, and otherwise the stored
	 * database user ID; the worker stores -1 there when no match reached the threshold.
	 */
	private int getFaceDbIndex(int item) {
		faceTrackLock.readLock().lock();

		int result = -2;
		if (item >= 0 && item < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
			result = faceTracks[item] != null ? faceTracks[item].FaceIdxDB : -1;
		}

		faceTrackLock.readLock().unlock();
		return result;
	}

	private int getLivenessState(int item) {
		faceTrackLock.readLock().lock();

		int result = -1;
		if (item >= 0 && item < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[item] != null) {
				result = faceTracks[item].flgSetLiveness;
		}

		faceTrackLock.readLock().unlock();
		return result;
	}



	/**
	 * Marks a liveness check as pending for the slot. Returns 0 on success, and -1 for a bad index
	 * or an empty slot.
	 */
	private int setLivenessDetecting(int idxInArray) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		}
		else {
			if (faceTracks[idxInArray] == null) {

				Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + idxInArray + "]: null");
			}
			else {
				faceTracks[idxInArray].livenessDetecting = 1;
				faceTrackLock.writeLock().unlock();
				return 0;
			}
		}

		faceTrackLock.writeLock().unlock();
		return -1;
	}

	/**
	 * Stores an identity result only if the slot still holds the same tracker id, so a result that
	 * arrives after the slot was reused for another face is dropped. flgVerifyChanged makes the
	 * next frame report a change.
	 */
	private void setVipFlag(int idxInArray, int vipFlag, int faceIdx, int trackID, float similarity) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		}
		else {
			if (faceTracks[idxInArray] == null) {

			}
			else {
				if(trackID != faceTracks[idxInArray].FaceTRrackID){
					Log.i(logTag, "[setflgSetVIP]face not existtrackID: " + trackID + "FaceTRrackID: " + faceTracks[idxInArray].FaceTRrackID);
				}
				else{
					faceTracks[idxInArray].flgSetVIP = vipFlag;
					faceTracks[idxInArray].FaceIdxDB = faceIdx;
					faceTracks[idxInArray].flgVerifyChanged = 1;
					faceTracks[idxInArray].mfaceSimilarity = similarity;
				}

			}
		}

		faceTrackLock.writeLock().unlock();
	}

	/**
	 * Worker-side version of setVipFlag that also records how long the search took. It stores the
	 * time since the face first appeared when liveness is on and done, or when liveness is off and
	 * attributes are done or off. The state getters take the read lock while this thread holds the
	 * write lock, which the reentrant read-write lock allows.
	 */
	final void setVipFlagWithTime(int idxInArray, int vipFlag, int faceIdx, int trackID, float similarity, long timeDebug) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		}
		else {
			if (faceTracks[idxInArray] == null) {

			}
			else {
				if(trackID != faceTracks[idxInArray].FaceTRrackID){
					Log.i(logTag, "[setflgSetVIP]face not existtrackID: " + trackID + "FaceTRrackID: " + faceTracks[idxInArray].FaceTRrackID);
				}
				else{
					faceTracks[idxInArray].flgSetVIP = vipFlag;
					faceTracks[idxInArray].FaceIdxDB = faceIdx;
					faceTracks[idxInArray].flgVerifyChanged = 1;
					faceTracks[idxInArray].mfaceSimilarity = similarity;
					faceTracks[idxInArray].vipTimeDebug = timeDebug;

					if((getLivenessState(idxInArray) == 1 && livenessEnabled  == 1) ||
							(livenessEnabled == 0 && (getAttrState(idxInArray) == 1  && attrEnabled == 1 || attrEnabled == 0))){
						faceTracks[idxInArray].allTimeDebug = System.currentTimeMillis() -  faceTracks[idxInArray].appearFirstTime;
						Log.i(logTag, "allTimeDebug:" + faceTracks[idxInArray].allTimeDebug );
					}
				}

			}
		}

		faceTrackLock.writeLock().unlock();
	}


	/**
	 * Returns the highest slot index that has a liveness result, or -1 when no slot has one or the
	 * given rectangle is outside the verify area. mipsDetectOneFrame queues a liveness check only
	 * while this returns -1.
	 */
	private int findLivenessFaceInArea(Rect rectface) {
		faceTrackLock.readLock().lock();

		int maxNdx = -1;

		for (int n = 0; n < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; n++) {
			if (faceTracks[n] == null || faceTracks[n].flgSetLiveness != 1 ||  !isInVerifyArea(rectface)) {
				continue;
			}
			maxNdx = n;
		}
		faceTrackLock.readLock().unlock();
		return maxNdx;
	}


	/**
	 * Stores a liveness score on a slot that still holds trackID, clears the pending mark and sets
	 * flgLiveness from livenessThreshold. Returns 0 when the score is stored, and -1 otherwise.
	 */
	private int updateLiveness(int idxInArray, int trackID, float liveness) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		}
		else {
			if (faceTracks[idxInArray] == null) {

				Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + idxInArray + "]: null");
			}
			else {
				if(trackID != faceTracks[idxInArray].FaceTRrackID){
					Log.i(logTag, "face not existtrackID: " + trackID + "FaceTRrackID: " + faceTracks[idxInArray].FaceTRrackID);
				}
				else{
					faceTracks[idxInArray].flgLivenessChanged = 1;
					faceTracks[idxInArray].flgSetLiveness = 1;
					faceTracks[idxInArray].mhacknessScore = liveness;
					faceTracks[idxInArray].livenessDetecting = 0;

					if(liveness < livenessThreshold){
						faceTracks[idxInArray].flgLiveness = 1;
					}
					else{
						faceTracks[idxInArray].flgLiveness = 0;
					}

					faceTrackLock.writeLock().unlock();
					return 0;
				}

			}
		}

		faceTrackLock.writeLock().unlock();
		return -1;
	}

	/**
	 * Same as updateLiveness, plus timing: it stores the liveness time and, when identity search
	 * is on and done or is off with attributes done or off, the total time since the face
	 * appeared.
	 */
	private int updateLivenessWithTime(int idxInArray, int trackID, float liveness, Long faceLivenesstTime) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		}
		else {
			if (faceTracks[idxInArray] == null) {

				Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + idxInArray + "]: null");
			}
			else {
				if(trackID != faceTracks[idxInArray].FaceTRrackID){
					Log.i(logTag, "face not existtrackID: " + trackID + "FaceTRrackID: " + faceTracks[idxInArray].FaceTRrackID);
				}
				else{
					faceTracks[idxInArray].flgLivenessChanged = 1;
					faceTracks[idxInArray].flgSetLiveness = 1;
					faceTracks[idxInArray].mhacknessScore = liveness;
					faceTracks[idxInArray].livenessDetecting = 0;
					faceTracks[idxInArray].LivenessTimeDebug = faceLivenesstTime;

					if(liveness < livenessThreshold){
						faceTracks[idxInArray].flgLiveness = 1;
					}
					else{
						faceTracks[idxInArray].flgLiveness = 0;
					}

					if((getVipState(idxInArray) == 1 && vipVerifyEnabled  == 1) ||
							(vipVerifyEnabled == 0 && (getAttrState(idxInArray) == 1  && attrEnabled == 1 || attrEnabled == 0))){
						faceTracks[idxInArray].allTimeDebug = System.currentTimeMillis() -  faceTracks[idxInArray].appearFirstTime;
						Log.i(logTag, "allTimeDebug:" + faceTracks[idxInArray].allTimeDebug );
					}


					faceTrackLock.writeLock().unlock();
					return 0;
				}

			}
		}

		faceTrackLock.writeLock().unlock();
		return -1;
	}

	private void pauseWorker() {
		synchronized (this.pauseLock) {
			this.paused = true;
		}
	}

	private void resumeWorker() {
		synchronized (this.pauseLock) {
			this.paused = false;
			this.pauseLock.notifyAll();
		}
	}

	private void waitWhilePaused() {
		synchronized (this.pauseLock) {
			if (this.paused)
				try {
					this.pauseLock.wait();
				} catch (Exception ex) {
					Log.v("thread", "fails");
				}
		}
	}

	private boolean isPaused() {
		synchronized (pauseLock) {
			return paused;
		}

	}

	/**
	 * Copies attribute scores and the face rectangle into a record without taking any lock. The
	 * still-image attribute methods use it on fresh records that are not in the slot table. The
	 * record's faceRect must already exist, since only its fields are assigned.
	 */
	private int fillTrackAttributes(mipsFaceInfoTrack track, FaceAttributes result, Rect rect2) {
		if (track == null) {
			Log.i(logTag, "update_face_rect: null");
			return -1;
		}
		track.age = result.getAge();
		track.isMale = result.getGenderMaleScore();
		track.attrActive = result.getAttractive();
		track.isEyeGlass = result.getEyeglassScore();
		track.isSunGlass = result.getSunglassScore();
		track.isSmile = result.getSmileScore();
		track.isMask = result.getMaskScore();
		track.race = result.getRace();
		track.isEyeOpen = result.getEyeOpenScore();
		track.isMoutnOpen = result.getMouthOpenScore();
		track.isBeard = result.getBeardScore();
		track.isAngry = result.getAngryScore();
		track.isCalm = result.getCalmScore();
		track.isConfused = result.getConfusedScore();
		track.isDisgust = result.getDisgustScore();
		track.isHappy = result.getHappyScore();
		track.isSad = result.getSadScore();
		track.isScared = result.getScaredScore();
		track.isSuprised = result.getSurprisedScore();
		track.isSquint = result.getSquintScore();
		track.isScream = result.getScreamScore();

		track.faceRect.top = rect2.top;
		track.faceRect.bottom = rect2.bottom;
		track.faceRect.left = rect2.left;
		track.faceRect.right = rect2.right;
		return 0;
	}

	/**
	 * Writes the attribute scores to a slot that still holds trackID. It sets flgSetAttr so the
	 * fast path can skip the face, and flgAttrChanged so the next frame reports the change.
	 * Returns 0 when stored, and -1 for a bad index, an empty slot or an id mismatch.
	 */
	private int updateAttributes(int idxInArray, int trackID, FaceAttributes result) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		}
		else {
			if (faceTracks[idxInArray] == null) {

				Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + idxInArray + "]: null");
			}
			else {
				if(trackID != faceTracks[idxInArray].FaceTRrackID){
					Log.i(logTag, "face not existtrackID: " + trackID + "FaceTRrackID: " + faceTracks[idxInArray].FaceTRrackID);
				}
				else{
					faceTracks[idxInArray].age = result.getAge();

					if(ageOffsetEnabled == 1){
						faceTracks[idxInArray].age = faceTracks[idxInArray].age + 2;
					}

					faceTracks[idxInArray].isMale = result.getGenderMaleScore();
					faceTracks[idxInArray].attrActive = result.getAttractive();
					faceTracks[idxInArray].isEyeGlass = result.getEyeglassScore();
					faceTracks[idxInArray].isSunGlass = result.getSunglassScore();
					faceTracks[idxInArray].isSmile = result.getSmileScore();
					faceTracks[idxInArray].isMask = result.getMaskScore();
					faceTracks[idxInArray].race = result.getRace();
					faceTracks[idxInArray].isEyeOpen = result.getEyeOpenScore();
					faceTracks[idxInArray].isMoutnOpen = result.getMouthOpenScore();
					faceTracks[idxInArray].isBeard = result.getBeardScore();
					faceTracks[idxInArray].isAngry = result.getAngryScore();
					faceTracks[idxInArray].isCalm = result.getCalmScore();
					faceTracks[idxInArray].isConfused = result.getConfusedScore();
					faceTracks[idxInArray].isDisgust = result.getDisgustScore();
					faceTracks[idxInArray].isHappy = result.getHappyScore();
					faceTracks[idxInArray].isSad = result.getSadScore();
					faceTracks[idxInArray].isScared = result.getScaredScore();
					faceTracks[idxInArray].isSuprised = result.getSurprisedScore();
					faceTracks[idxInArray].isSquint = result.getSquintScore();
					faceTracks[idxInArray].isScream = result.getScreamScore();

					faceTracks[idxInArray].flgSetAttr = 1;
					faceTracks[idxInArray].flgAttrChanged = 1;
					faceTrackLock.writeLock().unlock();
					return 0;
				}

			}
		}

		faceTrackLock.writeLock().unlock();
		return -1;
	}

	/**
	 * Worker-side version of updateAttributes that also stores the analysis time. It also stores
	 * the total time since the face appeared when liveness is on and done, or when liveness is off
	 * and identity search is done or off.
	 */
	private int updateAttributesWithTime(int idxInArray, int trackID, FaceAttributes result, long faceAttrTime) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		}
		else {
			if (faceTracks[idxInArray] == null) {

				Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + idxInArray + "]: null");
			}
			else {
				if(trackID != faceTracks[idxInArray].FaceTRrackID){
					Log.i(logTag, "face not existtrackID: " + trackID + "FaceTRrackID: " + faceTracks[idxInArray].FaceTRrackID);
				}
				else{
					faceTracks[idxInArray].age = result.getAge();

					if(ageOffsetEnabled == 1){
						faceTracks[idxInArray].age = faceTracks[idxInArray].age + 2;
					}

					faceTracks[idxInArray].isMale = result.getGenderMaleScore();
					faceTracks[idxInArray].attrActive = result.getAttractive();
					faceTracks[idxInArray].isEyeGlass = result.getEyeglassScore();
					faceTracks[idxInArray].isSunGlass = result.getSunglassScore();
					faceTracks[idxInArray].isSmile = result.getSmileScore();
					faceTracks[idxInArray].isMask = result.getMaskScore();
					faceTracks[idxInArray].race = result.getRace();
					faceTracks[idxInArray].isEyeOpen = result.getEyeOpenScore();
					faceTracks[idxInArray].isMoutnOpen = result.getMouthOpenScore();
					faceTracks[idxInArray].isBeard = result.getBeardScore();
					faceTracks[idxInArray].isAngry = result.getAngryScore();
					faceTracks[idxInArray].isCalm = result.getCalmScore();
					faceTracks[idxInArray].isConfused = result.getConfusedScore();
					faceTracks[idxInArray].isDisgust = result.getDisgustScore();
					faceTracks[idxInArray].isHappy = result.getHappyScore();
					faceTracks[idxInArray].isSad = result.getSadScore();
					faceTracks[idxInArray].isScared = result.getScaredScore();
					faceTracks[idxInArray].isSuprised = result.getSurprisedScore();
					faceTracks[idxInArray].isSquint = result.getSquintScore();
					faceTracks[idxInArray].isScream = result.getScreamScore();

					faceTracks[idxInArray].flgSetAttr = 1;
					faceTracks[idxInArray].flgAttrChanged = 1;

					faceTracks[idxInArray].faceattrTimeDebug = faceAttrTime;
					if((getLivenessState(idxInArray)  == 1 && livenessEnabled  == 1) ||
						(livenessEnabled == 0 && (getVipState(idxInArray) == 1  && vipVerifyEnabled == 1 || vipVerifyEnabled == 0))){

						faceTracks[idxInArray].allTimeDebug = System.currentTimeMillis() -  faceTracks[idxInArray].appearFirstTime;
						Log.i(logTag, "allTimeDebug:" + faceTracks[idxInArray].allTimeDebug );
					}
					faceTrackLock.writeLock().unlock();
					return 0;
				}

			}
		}

		faceTrackLock.writeLock().unlock();
		return -1;
	}

	/**
	 * Moves the current rectangle into faceRectLastFrame before writing the new one, then runs the
	 * motion test, which compares the two; swapping these steps would compare a rectangle with
	 * itself. The tracker score is stored too.
	 */
	private int updateFaceRectFromTrack(int idxInArray, com.sensetime.senseid.facepro.jniwrapper.library.FaceInfo2 info) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		}
		else {
			if (faceTracks[idxInArray] == null) {

				Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + idxInArray + "]: null");
			}
			else {
				faceTracks[idxInArray].faceRectLastFrame.top = faceTracks[idxInArray].faceRect.top;
				faceTracks[idxInArray].faceRectLastFrame.bottom = faceTracks[idxInArray].faceRect.bottom;
				faceTracks[idxInArray].faceRectLastFrame.left = faceTracks[idxInArray].faceRect.left;
				faceTracks[idxInArray].faceRectLastFrame.right = faceTracks[idxInArray].faceRect.right;

				faceTracks[idxInArray].faceRect.top = info.getRect().top;
				faceTracks[idxInArray].faceRect.bottom = info.getRect().bottom;
				faceTracks[idxInArray].faceRect.left = info.getRect().left;
				faceTracks[idxInArray].faceRect.right = info.getRect().right;

				faceTracks[idxInArray].mfaceScore = info.getScore();
				updateMotionState(idxInArray);
				faceTrackLock.writeLock().unlock();
				return 0;
			}
		}

		faceTrackLock.writeLock().unlock();
		return -1;
	}


	/**
	 * Same update from a detector face, which also carries yaw, pitch, roll and eye distance.
	 */
	private int updateFaceRect(int idxInArray, FaceInfo2 info) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		} else {
			if (faceTracks[idxInArray] == null) {

				Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + idxInArray + "]: null");
			} else {
				faceTracks[idxInArray].faceRectLastFrame.top = faceTracks[idxInArray].faceRect.top;
				faceTracks[idxInArray].faceRectLastFrame.bottom = faceTracks[idxInArray].faceRect.bottom;
				faceTracks[idxInArray].faceRectLastFrame.left = faceTracks[idxInArray].faceRect.left;
				faceTracks[idxInArray].faceRectLastFrame.right = faceTracks[idxInArray].faceRect.right;

				faceTracks[idxInArray].faceRect.top = info.getRect().top;
				faceTracks[idxInArray].faceRect.bottom = info.getRect().bottom;
				faceTracks[idxInArray].faceRect.left = info.getRect().left;
				faceTracks[idxInArray].faceRect.right = info.getRect().right;
				faceTracks[idxInArray].mfaceScore = info.getScore();

				faceTracks[idxInArray].mYaw = info.getYaw();
				faceTracks[idxInArray].mPitch = info.getPitch();
				faceTracks[idxInArray].mRoll = info.getRoll();
				faceTracks[idxInArray].mEyeDist = info.getEyeDistance();
				updateMotionState(idxInArray);
				faceTrackLock.writeLock().unlock();
				return 0;
			}
		}

		faceTrackLock.writeLock().unlock();
		return -1;
	}

	/**
	 * Stores the serialized feature and its rectangle on the slot; unlike the result setters, it
	 * makes no tracker-id check.
	 */
	private int setFaceFeature(int idxInArray, mipsFaceFeature feature) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		}
		else {
			if (faceTracks[idxInArray] == null) {

				Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + idxInArray + "]: null");
			}
			else {
				faceTracks[idxInArray].mfaceFeature = feature;
				faceTrackLock.writeLock().unlock();
				return 0;
			}
		}

		faceTrackLock.writeLock().unlock();
		return -1;
	}



	/**
	 * Puts a fresh record for trackID into the slot, replacing whatever was there; an out-of-range
	 * index is ignored.
	 */
	private void createTrackSlot(int idxInArray, int trackID) {
		faceTrackLock.writeLock().lock();
		if (idxInArray < 0 || idxInArray >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

		} else
			faceTracks[idxInArray] = new mipsFaceInfoTrack(trackID, -1, 0.0F);


		faceTrackLock.writeLock().unlock();

	}

	/**
	 * Searches featureList for the nearest stored feature and returns its user ID and score. It
	 * returns null when the probe is null, the list is null or empty, or the search throws or
	 * finds nothing. The candidate array is rebuilt from featureList on every call, and the caller
	 * must hold featureLock. With three stored users and a top hit reported as 2, the result
	 * carries the second entry's user ID.
	 */
	private SearchResult searchFaceDb(FaceFeature fea) {
		int[] indices = new int[searchTopN];
		float[] scores = new float[searchTopN];
		SearchResult result = null;
		if (fea != null && featureList != null && featureList.size() != 0) {

			FaceFeature[] feaDb = new FaceFeature[featureList.size()];
			int[] userIds = new int[featureList.size()];

			for (int n = 0; n < featureList.size(); n++) {
				feaDb[n] = featureList.get(n).getSTFeature();
				userIds[n] = featureList.get(n).getFeatureUserID();
			}
			int count;
			try {
				count = verifier.search(feaDb, fea, searchTopN, indices, scores);
			} catch (FaceException localStException) {
				Log.d(logTag, "searchInFaceDB: searchFaceFromList" + localStException.getLocalizedMessage() + "("
						+ localStException.getCode() + ")");
				count = 0;
			}
			if (count > 0) {
				// search indices are 1-based
				result = new SearchResult(userIds[indices[0] - 1], scores[0]);
			}
		}
		return result;

	}

	/**
	 * Same search, starting from a serialized feature; the temporary FaceFeature is released
	 * before returning. featureList must already have been set by initFaceDB, and callers hold
	 * featureLock.
	 */
	private SearchResult searchFaceByFeature(byte[] mstFeature) {
		int[] indices = new int[searchTopN];
		float[] scores = new float[searchTopN];
		FaceFeature fea = new FaceFeature(mstFeature);
		SearchResult result = null;
		if (mstFeature == null) {
			return null;
		} else {
			FaceFeature[] feaDb = new FaceFeature[featureList.size()];
			int[] userIds = new int[featureList.size()];

			for (int n = 0; n < featureList.size(); n++) {
				feaDb[n] = featureList.get(n).getSTFeature();
				userIds[n] = featureList.get(n).getFeatureUserID();
			}
			int count;
			try {
				count = verifier.search(feaDb, fea, searchTopN, indices, scores);
			} catch (FaceException localStException) {
				Log.d(logTag, "searchInFaceDB: searchFaceFromList" + localStException.getLocalizedMessage() + "("
						+ localStException.getCode() + ")");
				count = 0;
			}
			SearchResult found = count > 0 ? new SearchResult(userIds[indices[0] - 1], scores[0]) : result;
			fea.release();
			return found;
		}
	}

	/**
	 * Creates the feature verifier from the verify model path and builds the searcher on top of
	 * it. A failure is only logged and leaves featureVerifier as it was, so the methods that check
	 * it return their error codes.
	 */
	private void initFaceVerify(Context context) {
		try {
			featureVerifier = new FaceVerifier(FileUtil.getModelPathVerify(context));

			if (featureVerifier == null) {
				return;
			}
			verifier = new FaceSearcher(featureVerifier);
		} catch (FaceException ex) {
			Log.d(logTag, "initFaceVerify: failed");
		}
	}

	/**
	 * Reads the license text from under /system and adds it to faceLibrary, retrying up to
	 * maxLicenseRetries times, 10 ms apart. Returns -5 when the file cannot be read, -6 when every
	 * attempt fails, and 0 on success or when an earlier call already loaded the license.
	 */
	private int loadLicense(Context context,  String licFileName) {

		String license = FileUtil.readFileFromSDCard2("/system/" + FileUtil.getModelPathLiveness() + File.separator + licFileName);
		if (license == null) {
			return -5;
		}

		Log.d("SenseId", "begin to call addLicense, at: " + SystemClock.elapsedRealtime());
		if(!livenessLicenseLoaded) {
			int attempt;
			for(attempt = 0; attempt < maxLicenseRetries; ++attempt) {
				int ret = faceLibrary.addLicense(license);
				Log.d("SenseId", "addLicense: " + ret + ", " + FaceLibrary.a(ret) + ", at: " + SystemClock.elapsedRealtime());
				if(ret >= 0) {
					break;
				}

				try {
					Thread.sleep(10L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				Log.d(logTag, "mipsInit: initLicense failed! tyr again");
			}

			if(attempt >= maxLicenseRetries) {
				return -6;
			}

			livenessLicenseLoaded = true;
			return 0;
		}

		return 0;
	}


	/**
	 * Same pattern for the basic license through FaceLicense.initLicense, where 0 means success.
	 * The loop condition repeats the call until it returns 0 or the attempts run out.
	 */
	private int loadBasicLicense(Context context, String licFileName) {
		Log.d("dbg 111", FileUtil.getModelPathBasic() + File.separator + licFileName);

		String license = FileUtil.readFileFromSDCard2("/system/" + FileUtil.getModelPathBasic() + File.separator + licFileName);

		if (license == null) {
			return -5;
		}

		if(!basicLicenseLoaded){
			int attempt;

			for(attempt = 0; attempt < maxLicenseRetries && FaceLicense.initLicense(license) != 0; ++attempt) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				Log.d(logTag, "mipsInit: initLicense failed! tyr again");
			}

			if(attempt >= maxLicenseRetries) {
				return -6;
			}

			basicLicenseLoaded = true;
		}

		return 0;
	}



	/**
	 * Creates the liveness handle from the liveness model directory. Returns -4 when the library
	 * gives back an empty handle, which mipsInit turns into -3.
	 */
	private int createSingleLiveness(Context context) {
		String modelDirectoryPath = FileUtil.getModelPathLiveness(context);
		Log.d("SenseId", "begin to createSingleliveness: " + modelDirectoryPath + ", at: " + SystemClock.elapsedRealtime());
		livenessHandle = faceLibrary.createSingleliveness(modelDirectoryPath, 0);
		Log.d("SenseId", "createSingleliveness: " + livenessHandle.getValue() + ", at: " + SystemClock.elapsedRealtime());
		if (livenessHandle.getValue() == null) {
			return -4;
		} else {
			return 0;
		}
	}


	/**
	 * Returns -1 when the attribute analyzer could not be created and 0 otherwise; the
	 * constructor's exception is only logged.
	 */
	private int initAttribute(Context context) {
		try {
			attributeAnalyzer = new AttributeDetector(FileUtil.getModelPathAttribute(context));

		} catch (FaceException ex) {
			Log.d(logTag, "startAttributeIfNeed: failed");
		}

		if (attributeAnalyzer == null) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns 0 when the license manager accepts the file at the given path, and -1 otherwise.
	 */
	private int verifyLicense(String authLicensePath) {
		int ret;

		ret = com.sensetime.mid.faceapi.LicenseManager.initLicenseWithoutSecondary(authLicensePath);

		if (ret != 0) {
			Log.i(logTag, "mipsLicenseVerify: failed: " + ret);
			return -1;
		}

		Log.i(logTag, "mipsLicenseVerify:success");
		return 0;
	}

	/**
	 * Returns 0 when automatic area reset is on, an area is set, the face already has a liveness
	 * result and its rectangle no longer overlaps the area; mipsDetectOneFrame then schedules a
	 * tracker reset. Returns -1 in every other case.
	 */
	private int checkOutOfVerifyArea(int idxInArray, Rect faceRect) {
		int result = -1;
		if (verifyAreaEnabledFlag != 0 && verifyArea != null && verifyAreaAutoReset == 1) {
			if (idxInArray < 0)
				return -1;

			if (faceTracks[idxInArray] == null) {
				return -1;
			}
			faceTrackLock.readLock().lock();

			if (faceTracks[idxInArray].flgSetLiveness == 1 && !rectsOverlap(faceRect, verifyArea)) {
				result = 0;
			}

			faceTrackLock.readLock().unlock();
		}
		return result;

	}

	public static int mipsFaceSdkCheck(Context paramContext, String key) {
		return 0;
	}

	/**
	 * Copies a file in 1444-byte chunks when the source exists; any error is printed and
	 * swallowed.
	 */
	private void copyFile(String oldPath, String newPath) {
		try {
			if (new File(oldPath).exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while (true) {
					int byteread = inStream.read(buffer);
					if (byteread == -1) {
						break;
					}
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				return;
			}
		} catch (Exception ex) {
			System.out.println("\u590d\u5236\u5355\u4e2a\u6587\u4ef6\u64cd\u4f5c\u51fa\u9519");
			ex.printStackTrace();
		}
	}

	public static String mipsFaceSdkCheck(Context paramContext) {
		return "MIPS_AI_Basic_LivenessOffline";
	}

	/**
	 * Loads the two license files outside mipsInit. Returns -5 when a file cannot be read, -1 when
	 * FaceLicense.initLicense returns 0 or addLicense returns a negative code, and 0 otherwise. It
	 * does not set the loaded flags, so a later mipsInit still runs its own loaders.
	 */
	public static int mipsAt24Init(Context context){
		String license;

		if(!basicLicenseLoaded) {
			license = FileUtil.readFileFromSDCard2("/system/" + FileUtil.getModelPathBasic() + File.separator
					+ "license_basicfacepro_basic.lic");
			if(license == null) {
				return -5;
			}

			if(FaceLicense.initLicense(license) == 0) {
				return -1;
			}
		}

		if(!livenessLicenseLoaded) {
			if(faceLibrary == null) {
				faceLibrary = new FaceLibrary();
			}

			license = FileUtil.readFileFromSDCard2("/system/" + FileUtil.getModelPathLiveness() + File.separator
					+ "license_basicfacepro_facepro.lic");
			if(license == null) {
				return -5;
			}

			int ret = faceLibrary.addLicense(license);
			Log.d("SenseId", "addLicense: " + ret + ", " + FaceLibrary.a(ret) + ", at: " + SystemClock.elapsedRealtime());
			if(ret < 0) {
				return -1;
			}
		}

		return 0;
	}

	/**
	 * Returns the device info from Auth followed by a newline, or null if Auth throws.
	 */
	public static String mipsGetDeviceInfo(Context context) {
		String info;
		try {
			info = Auth.mipsGetDeviceInfo() + "\n";
		} catch (Exception ex) {
			ex.printStackTrace();
			info = null;
		}
		return info;
	}

	public static String mipsGetVersion() {
		return "MIPS_AI_Basic_GerLivenessOffline_V1.1.0";
	}

	/**
	 * Defers the reset: the next mipsDetectOneFrame feeds the tracker an all-zero frame instead of
	 * the camera frame and then clears the flag.
	 */
	public void mipsResetTrack() {
		resetTrackFlag = 1;
	}

	@Override
	public String mipsGetTrackerStatus(int FaceId) {

		return null;
	}

	@Override
	public int mipsGetLivenessDetectCnt() {

		return 0;
	}

	@Override
	public void mipsSetMaxLivenessDetectCnt(int LivenessDetectCnt) {


	}

	@Override
	public int mipsGetMaxFaceTrackCnt() {

		return maxFaceTrackCount;
	}

	/**
	 * Requires mipsInit to have created the tracker, since the new limit is passed to it at once.
	 */
	@Override
	public void mipsSetMaxFaceTrackCnt(int FaceCnt) {

		trackLock.lock();
		maxFaceTrackCount = FaceCnt;
		faceLibrary.trackSetDetectFaceCntLimit(trackerHandle.getValue(), maxFaceTrackCount);
		trackLock.unlock();

	}

	@Override
	public void mipsSetMirrorFrameNum(int frameNum) {


	}

	@Override
	public int mipsGetMirrorFrameNum() {

		return 0;
	}

	@Override
	public void mipsEnableMirrorFrame() {


	}

	@Override
	public void mipsDisableMirrorFrame() {


	}

	@Override
	public void mipsEnableVipFaceVerify(){
		vipVerifyEnabled = 1;
	}

	@Override
	public void mipsDisableVipFaceVerify(){
		vipVerifyEnabled = 0;
	}

	@Override
	public void mipsSetVerifyScoreThrehold(float score){
		verifyScoreThreshold = score;
	}

	@Override
	public float mipsGetVerifyScoreThrehold(){
		return verifyScoreThreshold;
	}

	@Override
	public void mipsEnableVipFastMod(){
		vipFastMode = 1;
	}
	@Override
	public void mipsDisableVipFastMod(){
		vipFastMode = 0;
	}

	@Override
	public int mipsGetVipFastMod(){
		return vipFastMode;
	}

	@Override
	public void mipsSetMaxVipVerifyCntThrehold(int vipVerifycntThreshold){

	}

	@Override
	public int mipsGetVipVerifyCntThrehold(){
		return 0;
	}

	@Override
	public int mipsGetVipFaceVerifyState(){
		return vipVerifyEnabled;
	}

	@Override
	public void mipsSetVIPDetectFaceWidthThrehold(int vipFaceWidthThresholdi) {
		vipFaceWidthThreshold = vipFaceWidthThresholdi;
	}

	@Override
	public int mipsGetVIPDetectFaceWidthThrehold() {
		return vipFaceWidthThreshold;
	}

	@Override
	public int mipsGetFaceWidthThrehold() {
		return faceWidthThreshold;
	}

	@Override
	public void mipsSetFaceWidthThrehold(int faceWidthThreshold) {
		this.faceWidthThreshold = faceWidthThreshold;
	}

	@Override
	public float mipsGetSimilarityThrehold() {

		return similarityThreshold;
	}

	@Override
	public void mipsSetSimilarityThrehold(float score) {

		similarityThreshold = score;
	}

	@Override
	public void mipsSetSimilarityThreholdMask(float score) {

	}

	@Override
	public float mipsGetSimilarityThreholdMask() {

		return 0.01f;
	}


	@Override
	public void mipsSetFaceScoreThrehold(float unusScoreThreshold) {
		faceScoreThreshold = unusScoreThreshold;
	}

	@Override
	public float mipsGetFaceScoreThrehold() {

		return faceScoreThreshold;
	}

	@Override
	public void mipsSetFaceScoreThreholdVIP(float VIPScoreThreshold) {
		vipScoreThreshold = VIPScoreThreshold;
	}

	@Override
	public float mipsGetFaceScoreThreholdVIP() {

		return vipScoreThreshold;
	}

	/**
	 * The angle setters store the value as the upper bound and its negation as the lower bound, so
	 * 15 gives the window -15 to 15; the getters return the upper bound.
	 */
	@Override
	public void mipsSetRollAngle(float rollAngle) {
		maxRollAngle = rollAngle;
		minRollAngle = -rollAngle;
	}

	@Override
	public float mipsGetRollAngle() {

		return maxRollAngle;
	}

	@Override
	public void mipsSetPitchAngle(float pitchAngle){
		maxPitchAngle = pitchAngle;
		minPitchAngle = -pitchAngle;
	}

	@Override
	public float mipsGetPitchAngle() {

		return maxPitchAngle;
	}

	@Override
	public void mipsSetYawAngle(float yawAngle) {

		maxYawAngle = yawAngle;
		minYawAngle = -yawAngle;
	}

	@Override
	public float mipsGetYawAngle() {

		return maxYawAngle;
	}

	@Override
	public void mipsSetVIPRollAngle(float rollAngle){
		vipMaxRollAngle = rollAngle;
		vipMinRollAngle = -rollAngle;
	}

	@Override
	public float mipsGetVIPRollAngle(){

		return vipMaxRollAngle;
	}

	@Override
	public void mipsSetVIPPitchAngle(float pitchAngle){
		vipMaxPitchAngle = pitchAngle;
		vipMinPitchAngle = -pitchAngle;
	}

	@Override
	public float mipsGetVIPPitchAngle(){
		return vipMaxPitchAngle;
	}

	@Override
	public void mipsSetVIPYawAngle(float yawAngle) {
		vipMaxYawAngle = yawAngle;
		vipMinYawAngle = -yawAngle;
	}

	@Override
	public float mipsGetVIPYawAngle(){

		return vipMaxYawAngle;
	}

	/**
	 * Returns the live slot table, not a copy, so its slots change as frames are processed.
	 */
	@Override
	public mipsFaceInfoTrack[] mipsGetFaceInfoDetected() {

		return faceTracks;
	}


	/**
	 * Initialization runs in order: authorization first, then the licenses, then the engines that
	 * need them, then the worker. Each engine is created only while its field is null, so a
	 * repeated call reuses what already exists. Return codes are -7 for no authorization, -1 for a
	 * failed license, -2 for the tracker, -3 for the liveness handle or attribute analyzer, -4 for
	 * the detector and 0 for success.
	 */
	@Override
	public int mipsInit(Context context, String license) {

		// A non-null argument is taken as the path of the authorization license file.
		if (license != null)
			authLicensePath = license;

		FileUtil.copyModelFile(context);

		boolean authCh =  false;
		// Each authorization source is tried only when the earlier ones failed; the directory scan
		// accepts the first .lic file that Auth approves.
		if(FileUtil.fileIsExists(authLicensePath)){
			authCh =  Auth.startAuth(authLicensePath);
		}

		boolean authList = false;
		if(FileUtil.fileIsExists(authListLicensePath) && !authCh){
			authList = Auth.startAuthList(authListLicensePath);
		}


		boolean authDir = false;
		if(!authCh && !authList){
			authDir = hasAuthLicense(authListDirectory);
		}

		if(!authCh && !authList && !authDir){
			return -7;
		}


		if (faceLibrary == null) {
			faceLibrary = new FaceLibrary();
		}

		if (loadBasicLicense(context, "license_basicfacepro_basic.lic") < 0) {
			return -1;
		}
		if (loadLicense(context, "license_basicfacepro_facepro.lic") < 0) {
			return -1;
		}

		if (trackerHandle == null && createTracker() != 0) {
			trackerHandle = null;
			return -2;
		}
		if (livenessHandle == null && createSingleLiveness(context) != 0) {
			livenessHandle = null;
			return -3;
		}
		if (attributeAnalyzer == null && initAttribute(context) < 0) {
			return -3;
		}


		// A failed verifier leaves featureVerifier null without failing mipsInit. The feature and
		// database methods that check it then return their error codes.
		if (featureVerifier == null) {
			initFaceVerify(context);
		}
		if (faceDetector == null) {
			try {
				faceDetector = new FaceDetector(null, detectorConfig);
			} catch (FaceException ex) {
				Log.d(logTag, "mipsInit: new StFaceDetector failed");
			}

			if (faceDetector == null) {
				return -4;
			}
		}


		// On every call the slot table and pause lock are rebuilt and the score thresholds reset
		// to their defaults, which discards tracked faces and any thresholds set earlier.
		initFaceArrays();
		initPauseLock();

		faceScoreThreshold = defaultScoreThreshold;
		vipScoreThreshold = defaultVipScoreThreshold;

		// A worker left from an earlier call is stopped and joined before the new one starts, so
		// two workers never read the queues at once.
		if (copyThread != null) {
			killTread();
			try {
				copyThread.join();
			} catch (InterruptedException ex) {
				Log.d(logTag, "mipsInit: copyThread.join()");
			}
		}
		// Must be cleared after the old worker has exited and before the new one starts, or the
		// new loop would end at once.
		stopRequested = false;

		// worker that handles the faces queued by mipsDetectOneFrame on the copied frame
		copyThread = new Thread() {
			@Override
			public void run() {
				// Each round waits for pendingCopy, runs the attribute queue and then the identity
				// queue against cropBuffer, clears all three queues and sets pendingCopy back to 0
				// so that mipsDetectOneFrame may queue again.
				while (!stopRequested) {
					// Waits on the Thread object itself, which mipsDetectOneFrame notifies through
					// synchronized(copyThread). A notify sent while the worker is not waiting is
					// not remembered, but pendingCopy, set with it, still is.
					synchronized (this) {
						try {
							while (pendingCopy == 0) {
								wait();
							}
						} catch (InterruptedException ex) {
							// killTread interrupts the wait, which ends the loop.
							break;
						}
					}
					// A stop can be requested while work is pending, so the flag is checked again
					// after the wait.
					if (stopRequested) {
						break;
					}
					pendingCopy = 1;

					// Attribute pass: each face is analysed on the frame copy under attributeLock,
					// and the result is written to whichever slot now holds the face's tracker id;
					// updateAttributesWithTime drops it when no slot does.
					for (FaceInfo2 face : livenessVipResults) {
						long start = System.currentTimeMillis();
						FaceAttributes attributes = null;
						attributeLock.lock();
						try {
							attributes = attributeAnalyzer.analyzeBytes(cropBuffer, 3, xBufferWidth, xBufferHeight, xBufferWidth, face);
						} catch (FaceException ex) {
							ex.printStackTrace();
						}
						attributeLock.unlock();
						if (attributes != null) {
							int trackID = face.getId();
							updateAttributesWithTime(findTrackIndex(trackID, mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME),
									trackID, attributes, System.currentTimeMillis() - start);
						}
					}

					// Identity pass: under featureLock, a feature is extracted from the frame
					// copy, stored on the slot and searched in featureList.
					for (FaceInfo2 face : livenessResults) {
						long start = System.currentTimeMillis();
						int trackID = face.getId();
						int idxInArray = findTrackIndex(trackID, mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
						featureLock.lock();
						try {
							FaceFeature fea = featureVerifier.extractFeatureBytes(cropBuffer, 3, xBufferWidth, xBufferHeight, xBufferWidth, face);
							if (fea != null) {
								SearchResult result = searchFaceDb(fea);
								setFaceFeature(idxInArray, new mipsFaceFeature(fea.serialize(),
										new Rect(face.getRect().left, face.getRect().top, face.getRect().right, face.getRect().bottom)));
								long elapsed = System.currentTimeMillis() - start;
								// A match stores its user ID; otherwise -1 is stored with the best
								// score, or 0 when there was no candidate. Either way the VIP
								// state becomes 1, and the -1 lets a refresh queue the face again.
								if (result != null && result.score >= similarityThreshold) {
									setVipFlagWithTime(idxInArray, 1, result.userID, trackID, result.score, elapsed);
								} else {
									setVipFlagWithTime(idxInArray, 1, -1, trackID,
											result != null ? result.score : 0.0F, elapsed);
								}
								fea.release();
							}
						} catch (FaceException ex) {
							Log.d(logTag, "copyThread: verify.getFeature" + ex.getLocalizedMessage());
						}
						featureLock.unlock();
					}

					// The lists are cleared before pendingCopy returns to 0, since
					// mipsDetectOneFrame starts appending as soon as it sees 0.
					livenessVipResults.clear();
					livenessResults.clear();
					pendingFeatures.clear();
					pendingCopy = 0;
				}
				// Reached only after the loop ends, through a stop request or an interrupt.
				initLatch.countDown();
			}
		};
		copyThread.start();
		return 0;
	}



	/**
	 * Returns true when either rectangle contains the other's top-left or bottom-right corner, and
	 * false whenever the verify area is off or a rectangle is null. A face (0, 0, 100, 100) and an
	 * area (50, 50, 300, 300) overlap because the face contains (50, 50). Rect.contains excludes
	 * the right and bottom edges.
	 */
	private boolean rectsOverlap(Rect rect1, Rect rect2) {
		if(verifyAreaEnabledFlag == 0 || rect2 == null || rect1 == null)
			return false;

		if (rect1.contains(rect2.left, rect2.top)
				|| rect1.contains(rect2.right, rect2.bottom)
				|| rect2.contains(rect1.left, rect1.top)
				|| rect2.contains(rect1.right, rect1.bottom)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires full containment, edges included; with the area off or unset, every face passes.
	 * For an area (100, 100, 500, 500), a face with top 90 fails.
	 */
	public boolean isInVerifyArea(Rect rectFace) {
		if (verifyAreaEnabledFlag == 0 || verifyArea == null) {
			return true;
		}

		if (rectFace.top >= verifyArea.top && rectFace.left >= verifyArea.left && rectFace.right <= verifyArea.right && rectFace.bottom <= verifyArea.bottom) {
			return true;
		}

		return false;
	}

	/**
	 * Sets the flag and interrupts the worker, so a worker blocked in wait exits at once.
	 */
	@Override
	public void killTread() {
		stopRequested = true;
		if (copyThread != null) {
			copyThread.interrupt();
		}
	}

	@Override
	public void mipsEnableFaceVerifyArea() {
		verifyAreaEnabledFlag = 1;
	}

	@Override
	public void mipsDisableFaceVerifyArea() {
		verifyAreaEnabledFlag = 0;
	}

	@Override
	public void mipsFaceVerifyAreaAutoReset() {
		verifyAreaAutoReset = 1;
	}

	@Override
	public void mipsFaceVerifyAreaManuReset() {
		verifyAreaAutoReset = 0;
	}

	@Override
	public Rect mipsGetFaceVerifyArea() {
		return verifyArea;
	}

	@Override
	public int mipsGetFaceVerifyAreaState() {
		return verifyAreaEnabledFlag;
	}

	@Override
	public void mipsSetFaceVerifyArea(Rect area) {
		// Copies the rectangle, so later changes to the caller's object do not move the area.
		verifyArea = new Rect(area);
	}

	@Override
	public void mipsVerifyInit() {


	}



	/**
	 * Returns -1 when either feature is missing, and otherwise the comparison score.
	 */
	@Override
	public float mipsVerifyID(mipsFaceFeature source, mipsFaceFeature target) {
		if(source == null || source.mfaceFeature == null || target == null || target.mfaceFeature == null ){
			return -1.0F;
		}
		return compareFeature(source.mfaceFeature, target.mfaceFeature);
	}



	/**
	 * Extracts the best face feature from the raw frame and from the bitmap, and returns 1 when
	 * their score reaches similarityThreshold and the validity check passes, 0 otherwise. Returns
	 * -1 for null input, -2 when the frame yields no face and -3 when the bitmap yields none. A
	 * face whose extraction failed has a null feature, which compareFeature scores 0.0001.
	 */
	@Override
	public int mipsVerifyID(byte[] srcImage, int videoWidth, int videoHeight, Bitmap tarBitmap) {

		boolean isFileValid;

		if(srcImage == null || tarBitmap == null){
			return -1;
		}

		if(ageOffsetSet == 0) {
			isFileValid = FileUtil.getValidState();
		}
		else{
			isFileValid = true;
		}

		mipsFaceFeature tarFea = mipsGetFeature(srcImage, videoWidth, videoHeight);
		if(tarFea == null)
			return -2;

		mipsFaceFeature srcFea = mipsGetFeature(tarBitmap);
		if(srcFea == null)
			return -3;

		float fea = compareFeature(tarFea.mfaceFeature, srcFea.mfaceFeature);


		return (fea>= similarityThreshold && isFileValid) ? 1: 0;
	}

	/**
	 * Returns the matched user ID, -1 for a null feature, -2 for empty feature bytes, or -3 when
	 * the best score is below similarityThreshold or nothing is found.
	 */
	@Override
	public int mipsVerifyInFaceDB(mipsFaceFeature faceFeature) {
		if (faceFeature == null) {
			return -1;
		}
		if (faceFeature.mfaceFeature == null) {
			return -2;
		}
		featureLock.lock();
		SearchResult result = searchFaceByFeature(faceFeature.mfaceFeature);
		featureLock.unlock();
		if (result != null && result.score >= similarityThreshold) {
			return result.userID;
		}
		return -3;
	}

	/**
	 * Same search, starting from a raw frame; returns -2 when no usable face is found in it.
	 */
	@Override
	public int mipsVerifyInFaceDB(byte[] imgSource, int imageWidth, int imageHeight) {
		if (imgSource == null) {
			return -1;
		}
		mipsFaceFeature faceFeature = mipsGetFeature(imgSource, imageWidth, imageHeight);
		if (faceFeature == null) {
			return -2;
		}
		featureLock.lock();
		SearchResult result = searchFaceByFeature(faceFeature.mfaceFeature);
		featureLock.unlock();
		if (result != null && result.score >= similarityThreshold) {
			return result.userID;
		}
		return -3;
	}

	@Override
	public int mipsDetectOneFrame(byte[] frame, int frameWidtht, int frameHeight) {
		return 0;
	}

	/**
	 * Per-frame entry point. It tracks faces in the frame, matches them to slots by tracker id,
	 * gives new faces that pass the score, width and pose tests a free slot, and updates
	 * positions. It queues faces for the worker's attribute and identity passes, and for liveness
	 * when livenessTrackId names them. Returns 1 when the caller should refresh its display, 0
	 * otherwise, and -1 before initialization or for a null frame.
	 */
	@Override
	public int mipsDetectOneFrame(byte[] frame, int width, int height, int livenessTrackId) {
		if(trackerHandle == null || faceLibrary == null || frame == null)
			return -1;

		if(trackerHandle.getValue() == null)
			return -1;

		// Start time for the per-face detect time. It is reset after each face, so each record
		// gets the time since the previous face was processed.
		Long timeDetBefore = System.currentTimeMillis();

		List<com.sensetime.senseid.facepro.jniwrapper.library.FaceInfo2> faces;

		if(resetTrackFlag == 1){
			// feed a blank frame so the tracker drops its current faces
			if (trackBuffer == null || yBufferWidth * yBufferHeight < width * height) {
				// The blank frame is reallocated only when it is too small for this frame size; a
				// 640x480 frame needs 614400 bytes.
				trackBuffer = new byte[width * height * 2];
				yBufferWidth = width;
				yBufferHeight = height;

				for (int n = 0; n < trackBuffer.length; n++) {
					trackBuffer[n] = 0;
				}
			}

			trackLock.lock();
			faces = faceLibrary.track(trackerHandle.getValue(), trackBuffer, detectMode, width, height, width, trackDirection).getItems();
			trackLock.unlock();
			// Only the blank frame is tracked on this call, and clearing the flag limits the reset
			// to one frame.
			resetTrackFlag = 0;
		}
		else{
			trackLock.lock();
			faces = faceLibrary.track(trackerHandle.getValue(), frame, detectMode, width, height, width, trackDirection).getItems();
			trackLock.unlock();
		}



		mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
		faceChanged = 0;
		faceCount = 0;

		frameWidth = width;
		frameHeight = height;

		if (faces != null && faces.size() > 0) {
			detectedCount = faces.size();

			for (faceIndex = 0; faceIndex < detectedCount; faceIndex++) {

				com.sensetime.senseid.facepro.jniwrapper.library.FaceInfo2 face = faces.get(faceIndex);
				int idxInArray = findTrackIndex(face.getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);

				if (idxInArray >= 0) {
					// A face with a liveness result that has left the verify area schedules a
					// blank-frame reset for the next call; the current frame is still processed.
					if (checkOutOfVerifyArea(idxInArray, face.getRect()) >= 0) {
						resetTrackFlag = 1;
					}

					// A known face below the score threshold is skipped before flgInUse is set, so
					// it is neither counted nor given a position update.
					if(face.getScore() < faceScoreThreshold ){
						continue;
					}

					faceTracks[idxInArray].flgInUse = 1;

					if (refreshRectFlag == 1) {
						faceChanged = 1;
					}

					// every enabled analysis is already done for this face: only refresh its position
					if ((getVipState(idxInArray) == 1 && vipVerifyEnabled == 1 && refreshVipFlag == 0 ||
							vipVerifyEnabled == 0 ||
							refreshVipFlag == 1 && getFaceDbIndex(idxInArray) >= 0 && vipVerifyEnabled == 1)
							&& (getAttrState(idxInArray) == 1 && refreshAttrFlag == 0 && attrEnabled == 1 ||
							attrEnabled == 0)
							&& (getLivenessState(idxInArray) == 1 && refreshLivenessFlag == 0 && livenessEnabled == 1 ||
							livenessEnabled == 0)) {
						// Fast path: the position is refreshed and the face is counted, but only
						// refreshRectFlag above sets faceChanged here, so a steady, fully analysed
						// face does not by itself report a change.
						updateFaceRectFromTrack(idxInArray, face);
						faceCount ++;
						continue;
					}
				}
				else{

					// An unknown face needs a good score, enough width and a pose inside the
					// window before it is given a slot; a roll of 25 passes the default 30-degree
					// window and a roll of 35 does not.
					if (face.getScore() < faceScoreThreshold) {
						Log.i(logTag, "faces[i].score:" + face.getScore());
						continue;
					}

					if (face.getRect().width() < faceWidthThreshold ||
							face.getRoll() + ageOffsetValue > maxRollAngle || face.getRoll() + ageOffsetValue < minRollAngle ||
							face.getYaw() > maxYawAngle || face.getYaw() < minYawAngle ||
							face.getPitch() > maxPitchAngle || face.getPitch() < minPitchAngle) {

						continue;
					}

					// A negative index means the table is full, and the face is considered again
					// on a later frame.
					idxInArray = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);

					if (idxInArray < 0) {
						continue;
					}
					createTrackSlot(idxInArray, face.getId());
				}

				// Known faces reach this point only when at least one enabled analysis is still
				// missing or due for a refresh; new faces reach it right after getting their slot.
				updateFaceRectFromTrack(idxInArray, face);

				// Liveness is queued only for the face the caller named, only while no slot
				// already holds a liveness result, and only if the face is wide enough, still
				// enough and inside the verify area; the slot is then marked pending.
				if (pendingCopy == 0 && livenessEnabled == 1 && livenessTrackId == face.getId()
						&& findLivenessFaceInArea(face.getRect()) < 0 && face.getRect().width() >= livenessFaceWidthThreshold
						&& getMotionState(idxInArray) > 0 && isInVerifyArea(face.getRect())) {
					// cropBuffer is reallocated when the frame area changes; the copy into it
					// happens once after the loop, not once per face.
					if (cropBuffer == null || xBufferWidth * xBufferHeight != width * height) {
						cropBuffer = new byte[width * height * 2];
						xBufferWidth = width;
						xBufferHeight = height;
					}

					pendingFeatures.add(face);
					setLivenessDetecting(idxInArray);
				}

				// Attributes are queued when the face has none and refresh is off, or on every
				// idle frame while refresh is on.
				if (pendingCopy == 0 && attrEnabled == 1 && (getAttrState(idxInArray) == 0 && refreshAttrFlag == 0 || refreshAttrFlag == 1)
						&& isInVerifyArea(face.getRect())) {
					if (cropBuffer == null || xBufferWidth * xBufferHeight != width * height) {
						cropBuffer = new byte[width * height * 2];
						xBufferWidth = width;
						xBufferHeight = height;
					}
					// The tracker's points and rectangle are converted to the analyzer's own
					// FaceInfo2 type, which the worker passes to the attribute analyzer and the
					// feature extractor.
					List<PointF> keyPoints = face.getPoints();
					FacePoint[] points = new FacePoint[keyPoints.size()];
					for (int j = 0; j < keyPoints.size(); j++) {
						points[j] = new FacePoint(keyPoints.get(j).x, keyPoints.get(j).y);
					}
					Rect tmpRect = face.getRect();
					FaceRect faceRect = new FaceRect(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom);
					livenessVipResults.add(new FaceInfo2(faceRect, points, face.getScore(), face.getYaw(), face.getPitch(), face.getRoll(), face.getEyeDistance(), face.getId()));
				}

				// Identity search is queued when the face has no result and refresh is off, or
				// when refresh is on and the face has no match yet (database index -1). The face
				// must also be wide enough, inside the narrower VIP pose window, still enough and
				// inside the verify area.
				if (pendingCopy == 0 && vipVerifyEnabled == 1
						&& (getVipState(idxInArray) == 0 && refreshVipFlag == 0 || getFaceDbIndex(idxInArray) == -1 && refreshVipFlag == 1)
						&& face.getRect().width() >= vipFaceWidthThreshold
						&& face.getRoll() <= vipMaxRollAngle && face.getRoll() >= vipMinRollAngle
						&& face.getYaw() <= vipMaxYawAngle && face.getYaw() >= vipMinYawAngle
						&& face.getPitch() <= vipMaxPitchAngle && face.getPitch() >= vipMinPitchAngle
						&& getMotionState(idxInArray) > 0 && isInVerifyArea(face.getRect())) {
					if (cropBuffer == null || xBufferWidth * xBufferHeight != width * height) {
						cropBuffer = new byte[width * height * 2];
						xBufferWidth = width;
						xBufferHeight = height;
					}
					List<PointF> keyPoints = face.getPoints();
					FacePoint[] points = new FacePoint[keyPoints.size()];
					for (int j = 0; j < keyPoints.size(); j++) {
						points[j] = new FacePoint(keyPoints.get(j).x, keyPoints.get(j).y);
					}
					Rect tmpRect = face.getRect();
					FaceRect faceRect = new FaceRect(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom);
					livenessResults.add(new FaceInfo2(faceRect, points, face.getScore(), face.getYaw(), face.getPitch(), face.getRoll(), face.getEyeDistance(), face.getId()));
				}

				// Every face that reaches this point sets faceChanged, so frames with analyses
				// still in progress are always reported.
				faceCount ++;
				faceChanged = 1;
				faceTracks[idxInArray].detectTimeDebug = System.currentTimeMillis() -  timeDetBefore;
				timeDetBefore = System.currentTimeMillis();

			}
		}

		removeUnusedTracks();
		// Worker results are reported through the changed flags, which checkAndClearChanged
		// resets. When the face count alone already differs, the || skips that call and the flags
		// stay set, so they are reported again on the next frame.
		if (lastFaceCount != faceCount || checkAndClearChanged() == 1) {
			faceChanged = 1;
		}

		// The frame is copied and the worker woken only when the worker is idle and something was
		// queued; frame must not be longer than cropBuffer, which holds width*height*2 bytes.
		if (pendingCopy == 0 && (pendingFeatures.size() > 0 || livenessResults.size() > 0 || livenessVipResults.size() > 0)) {
			System.arraycopy(frame, 0, cropBuffer, 0, frame.length);
			synchronized (copyThread) {
				pendingCopy = 1;
				copyThread.notify();
			}
		}

		lastFaceCount = faceCount;

		return faceChanged;
	}

	/**
	 * Returns 1 if any slot had a pending attribute, identity or liveness change, and clears those
	 * flags so a later call does not report the same result again.
	 */
	private int checkAndClearChanged() {
		faceTrackLock.readLock().lock();
		int changed = 0;
		for (int n = 0; n < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; n++) {
			if (faceTracks[n] != null) {
				if (faceTracks[n].flgAttrChanged == 1) {
					faceTracks[n].flgAttrChanged = 0;
					changed = 1;
				}
				if (faceTracks[n].flgVerifyChanged == 1) {
					faceTracks[n].flgVerifyChanged = 0;
					changed = 1;
				}
				if (faceTracks[n].flgLivenessChanged == 1) {
					faceTracks[n].flgLivenessChanged = 0;
					changed = 1;
				}
			}
		}
		faceTrackLock.readLock().unlock();
		return changed;
	}

	@Override
	public int mipsDetectOneFrame(byte[] frame, int frameWidtht, int frameHeight, byte[] frameMirror, int mirrorWidth, int mirrorHeight) {

		return 0;
	}

	@Override
	public int mipsDetectOneFrame(byte[] frame, int frameWidtht, int frameHeight, byte[] frameMirror, int mirrorWidth, int mirrorHeight, int frameType) {

		return 0;
	}

	@Override
	public void capturePictures(String tarPath) {


	}

	@Override
	public List<mipsDetectResult> mipsDetectFaces(byte[] frame, int frameWidth, int frameHeight) {

		return null;
	}

	@Override
	public void mipsDisableFaceFeature() {


	}

	@Override
	public void mipsEnableFaceFeature() {


	}

	/**
	 * Overload that takes a Context; it has the same effect as the override below.
	 */
	public int mipsEnableFaceLiveness(Context context) {
		livenessEnabled = 1;
		return 1;
	}

	@Override
	public int mipsEnableFaceLiveness() {
		livenessEnabled = 1;
		return 1;

	}


	/**
	 * Makes the fast path in mipsDetectOneFrame treat liveness as not done, so faces that already
	 * have a liveness result keep going through the queuing steps.
	 */
	public void mipsEnableRefreshFaceLiveness(Context context) {

		refreshLivenessFlag = 1;

	}

	@Override
	public void mipsEnableRefreshFaceLiveness() {

	}

	public void mipssDisableRefreshFaceLiveness() {

		refreshLivenessFlag = 0;

	}

	@Override
	public void mipsDisableRefreshFaceLiveness() {

	}


	@Override
	public int mipsGetFaceLivenessState() {

		return livenessEnabled;
	}





	@Override
	public void mipsEnableFaceAttr() {

		attrEnabled = 1;

	}

	@Override
	public void mipsDisableFaceAttr() {

		attrEnabled = 0;

	}

	@Override
	public int mipsGetFaceAttrState() {
		return attrEnabled;
	}

	@Override
	public void mipsEnableRefreshFaceRect() {

		refreshRectFlag = 1;

	}

	@Override
	public void mipsDisableRefreshFaceRect() {

		refreshRectFlag = 0;

	}

	@Override
	public void mipsEnableRefreshFaceAttr() {

		refreshAttrFlag = 1;

	}

	@Override
	public void mipsEnableRefreshFaceVIP() {

		refreshVipFlag = 1;

	}

	@Override
	public void mipsDisableRefreshFaceAttr() {

	}

	@Override
	public void mipssDisableRefreshFaceAttr() {

		refreshAttrFlag = 0;

	}

	@Override
	public void mipsDisableRefreshFaceVIP() {

		refreshVipFlag = 0;

	}

	@Override
	public int mipsGetRefreshFaceAttrState() {

		return refreshAttrFlag;
	}

	@Override
	public int mipsGetRefreshFaceVIPState() {

		return refreshVipFlag;
	}

	@Override
	public int mipsGetRefreshFaceLivenessState(){
		return refreshLivenessFlag;
	}

	@Override
	public void mipsDisableFaceLiveness() {

		livenessEnabled = 0;

	}

	/**
	 * Adds the widest face in an image file that meets verifyScoreThreshold, picFaceWidthThreshold
	 * and the still-image pose window, under the user ID faceDB.idxInFaceDB. Returns -1 for an
	 * unreadable image, -6 with no detector, -2 with no verifier, -3 for a negative ID, -7 when
	 * detection fails, -8 when no face is found, -15 when no face qualifies, -9 when the feature
	 * or insert fails, and 0 on success.
	 */
	@Override
	public int addOneFaceToDB(Context context, mipsFaceVipDB faceDB) {
		Bitmap bitmap = BitmapFactory.decodeFile(faceDB.imagePath);
		Log.i(logTag, "read file:" + faceDB.imagePath);
		if (bitmap == null) {
			Log.i(logTag, "erro file:" + faceDB.imagePath);
			return -1;
		}
		if (faceDetector == null) {
			Log.i(logTag, "detector is null");
			return -6;
		}
		if (featureVerifier == null) {
			Log.i(logTag, "verify is null");
			return -2;
		}
		if (faceDB.idxInFaceDB < 0) {
			Log.i(logTag, "idxInFaceDB < 0:" + faceDB.idxInFaceDB);
			return -3;
		}
		detectLock.lock();
		FaceInfo2[] faces;
		try {
			faces = faceDetector.detect(bitmap, 1);
		} catch (FaceException ex) {
			ex.printStackTrace();
			Log.d(logTag, "verifyVipImage: detector.detect failed");
			faces = null;
		}
		detectLock.unlock();
		if (faces == null) {
			Log.i(logTag, "faces == null");
			return -7;
		}
		if (faces.length <= 0) {
			Log.i(logTag, "faces.length <= 0:" + faces.length);
			return -8;
		}
		int id = -1;
		int faceWidth = 0;
		// Keeps the widest qualifying face; qualifying widths of 120 and 150 select the 150-pixel
		// face.
		for (int n = 0; n < faces.length; n++) {
			int width = faces[n].getRect().right - faces[n].getRect().left;
			if (width >= picFaceWidthThreshold && !(faces[n].getScore() < verifyScoreThreshold)
					&& !(faces[n].getRoll() > picMaxRollAngle) && !(faces[n].getRoll() < picMinRollAngle)
					&& !(faces[n].getYaw() > picMaxYawAngle) && !(faces[n].getYaw() < picMinYawAngle)
					&& !(faces[n].getPitch() > picMaxPitchAngle) && !(faces[n].getPitch() < picMinPitchAngle)
					&& width > faceWidth) {
				faceWidth = width;
				id = n;
			}
		}
		if (id < 0) {
			Log.i(logTag, "addOneFaceToDB erro: idx < 0");
			return -15;
		}
		featureLock.lock();
		FaceFeature fea = null;
		boolean isdbSuccess;
		try {
			fea = featureVerifier.extractFeature(bitmap, faces[id]);
			if (fea == null) {
				isdbSuccess = false;
			} else {
				FeatureInfoItem item = new FeatureInfoItem(faceDB.idxInFaceDB, fea.serialize());
				// In mode 1 the feature is also inserted through FaceSearchDBManager at dbPath; in
				// both modes it is appended to featureList, so searches see it at once.
				if (dbMode == 1) {
					isdbSuccess = FaceSearchDBManager.getInstance(context, dbPath).insertFeatureInfos(item, 1);
					featureList.add(item);
				} else {
					featureList.add(item);
					isdbSuccess = true;
				}
			}
		} catch (FaceException ex) {
			isdbSuccess = false;
			Log.d(logTag, "addOneFaceToDB: verify.getFeature :" + ex.getLocalizedMessage());
		}
		featureLock.unlock();
		// The native feature is released after its bytes have been serialized into the list item.
		if (fea != null) {
			fea.release();
		}
		return !isdbSuccess ? -9 : 0;
	}

	/**
	 * Adds serialized feature bytes under userID without checking whether the ID already exists,
	 * so duplicate IDs are possible; deleteOneFaceFrDB removes every entry with an ID. Returns -2
	 * with no verifier, -1 for a null feature, -3 for a negative ID and -9 when the insert fails.
	 */
	@Override
	public int addOneFaceToDB(Context context, byte[] feature, int userID) {
		if(featureVerifier == null){
			Log.i(logTag, "verify is null");
			return -2;
		}

		if(feature == null){
			Log.i(logTag, "feature is null");
			return -1;
		}

		if(userID < 0){
			Log.i(logTag, "idxInFaceDB < 0:" + userID);
			return -3;
		}
		boolean isdbSuccess;

		FeatureInfoItem item;
		featureLock.lock();

		item = new FeatureInfoItem(userID, feature);
		if (dbMode == 1) {

			isdbSuccess = FaceSearchDBManager.getInstance(context, dbPath).insertFeatureInfos(item);
			featureList.add(item);
		} else {
			featureList.add(item);
			isdbSuccess = true;
		}
		featureLock.unlock();
		if(!isdbSuccess){
			return -9;
		}
		return 0;
	}

	/**
	 * Must be called before any add, search or delete. In mode 1 it loads featureList from the
	 * database at dbDirPath and returns 1 if that path existed, 0 if not; in any other mode it
	 * starts an empty list and returns 0. Returns -1 when loading gives null.
	 */
	@Override
	public int initFaceDB(Context context, String dbDirPath, String dbName, int dbMode) {
		this.dbMode = dbMode;
		int fileIsExists;
		if (dbMode == 1) {
			fileIsExists = FileUtil.fileIsExists(dbDirPath) ? 1 : 0;
			featureList = FaceSearchDBManager.getInstance(context, dbDirPath).getAllFeatureInfos();
			dbPath = dbDirPath;
		} else {
			featureList = new ArrayList<>();
			fileIsExists = 0;
		}
		if (featureList == null) {
			return -1;
		}
		return fileIsExists;
	}


	/**
	 * Clears the persistent store in mode 1, then releases and clears the in-memory list, all
	 * under featureLock; returns 0.
	 */
	@Override
	public int deleteAllFaceFrDB(Context context) {
		featureLock.lock();

		if (dbMode == 1) {
			FaceSearchDBManager.getInstance(context, dbPath).removeAllFeatureInfo();
		}

		clearFeatureList();
		featureLock.unlock();

		return 0;
	}

	@Override
	public List<mipsDeleteResult> mipsBulkDeleteFaces(Context context, int[] faceIdList) {

		return null;
	}

	@Override
	public boolean mipsCheckVipIdValid(int vipId) {
		return false;
	}

	/**
	 * Removes every entry with FaceID: each round finds the first match and removes it, with the
	 * number of rounds bounded by the original list size. For IDs [5, 7, 5] and FaceID 5, entries
	 * are removed at index 0 and then index 1, leaving [7]. Returns 0 if anything was removed, and
	 * -1 otherwise.
	 */
	@Override
	public int deleteOneFaceFrDB(Context context, int FaceID) {
		if(featureVerifier == null)
		{
			Log.i(logTag,"verify is null");
			return -1;
		}
		int result = -1;
		featureLock.lock();
		if(FaceID < 0){
			featureLock.unlock();
			return -1;
		}

		if (dbMode == 1) {
			FaceSearchDBManager.getInstance(context, dbPath).removeFeatureInfo(FaceID);
		}

		int featureListSize = featureList.size();
		int idx = 0;
		while (idx < featureListSize){
			int idxInDB = findFeatureIndex(FaceID);
			if(idxInDB < 0){
				break;
			}

			if (featureList.get(idxInDB).getSTFeature() != null) {
				featureList.get(idxInDB).mstFeature.release();
			}
			featureList.remove(idxInDB);
			idx ++;
			result = 0;
		}

		featureLock.unlock();

		return result < 0 ? -1 : 0;
	}

	/**
	 * Index of the first entry with userId, or -1; callers hold featureLock.
	 */
	private int findFeatureIndex(int userId){
		for (int n=0; n<featureList.size(); n++) {
			if(userId == featureList.get(n).getFeatureUserID()){
				return n;
			}
		}
		return -1;
	}

	public void mipsResetTrack2(){
		doResetTrack();
	}

	@Override
	public void mipsResetTracker(int param1, int param2, int param3, int param4, int param5) {

	}

	/**
	 * Returns the bytes of the last entry with userID, since the scan does not stop at a match.
	 * Returns null when there is no such entry or before initFaceDB.
	 */
	@Override
	public mipsFaceFeature mipsGetFeatureFrDB(int userID) {
		if(featureList == null){
			return null;
		}

		featureLock.lock();
		mipsFaceFeature result = null;
		for (int idx = 0; idx < featureList.size(); idx++) {

			if(userID == featureList.get(idx).getFeatureUserID()){
				result = new mipsFaceFeature(featureList.get(idx).getFeature(), null);
			}
		}
		featureLock.unlock();

		return result;
	}

	@Override
	public int mipsGetDbFaceCnt() {
		return featureList.size();
	}


	/**
	 * Releases each entry's native feature before emptying the list.
	 */
	private void clearFeatureList() {
		for (int n = 0; n < this.featureList.size(); ++n) {
			if (this.featureList.get(n).getSTFeature() != null) {
				this.featureList.get(n).mstFeature.release();
			}
		}
		this.featureList.clear();
	}


	@Override
	public void mipsSetFaceMoveDetectTimer(int detectTimer) {
		moveDetectTimer = detectTimer;
	}

	@Override
	public int mipsGetFaceMoveDetectTimer() {
		return moveDetectTimer;
	}

	@Override
	public int mipsGetFaceMoveDetectState() {

		return moveDetectEnabled;
	}

	@Override
	public void mipsSetFaceMoveDetectRatioMode(int mode) {
		moveRatioMode = mode;
	}

	@Override
	public int mipsGetFaceMoveDetectRatioMode() {
		return moveRatioMode;
	}

	/**
	 * Stops the worker and waits for it before destroying the engines it uses, then nulls the
	 * handles so that mipsInit can recreate them. The static library object and the license flags
	 * are kept, so a later mipsInit does not load the licenses again.
	 */
	@Override
	public void mipsUninit() {
		killTread();

		try {
			// Waits for the worker to exit, so the teardown below never runs under it.
			if (this.copyThread != null) {
				this.copyThread.join();
			}
		} catch (InterruptedException ex) {
			Log.d(logTag, "mipsUninit: latch.await()");
		}

		if (this.trackerHandle != null && this.trackerHandle.getValue() != null) {
			this.trackLock.lock();
			faceLibrary.destroyTracker(this.trackerHandle.getValue());
			this.trackLock.unlock();
		}

		if (this.attributeAnalyzer != null) {
			this.attributeAnalyzer.close();
		}

		if (this.faceDetector != null) {
			this.faceDetector.close();
		}

		if (this.featureVerifier != null) {
			this.featureVerifier.close();
		}

		if (this.faceDbVerifier != null) {
			this.faceDbVerifier.release();
		}

		this.trackerHandle = null;
		this.attributeAnalyzer = null;
		this.faceDetector = null;
		this.featureVerifier = null;
		this.faceDbVerifier = null;
		this.clearFeatureList();
	}

	@Override
	public void mipsSetLivenessType(int type) {

	}

	@Override
	public int mipsGetLivenessType() {

		return 0;
	}

	@Override
	public void mipsSetLivenessMode(int mode) {

	}

	@Override
	public int mipsGetLivenessMode() {

		return 0;
	}

	@Override
	public void mipsSetLivenessScoreThrehold(float score) {



	}

	@Override
	public float mipsGetLivenessScoreThrehold() {

		return 0;
	}

	@Override
	public void mipsSetLivenessScoreThreholdBinocular(float score) {


	}

	@Override
	public float mipsGetLivenessScoreThreholdBinocular() {

		return 0;
	}

	@Override
	public void mipsSetLivenessFaceWidthThrehold(int width) {
		livenessFaceWidthThreshold = width;
	}

	@Override
	public int mipsGetLivenessFaceWidthThrehold() {
		return livenessFaceWidthThreshold;
	}

	@Override
	public void mipsSetFaceMoveRitio_THRESHOLD(float val) {

		moveRatioThreshold = val;
	}

	@Override
	public float mipsGetFaceMoveRitio_THRESHOLD() {

		return moveRatioThreshold;
	}

	@Override
	public void mipsSetIDProCropFaceBorderwidth(int width) {

		cropBorderWidth = width;
	}

	@Override
	public int mipsGetIDProCropFaceBorderwidth() {

		return cropBorderWidth;
	}

	@Override
	public int saveFaceDB(String name) {

		if(featureVerifier == null)
			return -1;
		return 0;
	}

	/**
	 * Takes effect only when the detector is next created: on the first mipsInit or after
	 * mipsUninit.
	 */
	@Override
	public void mipsSetDetectorConfig(int config) {

		this.detectorConfig = config;
	}

	@Override
	public void mipsSetDetectorConfig21(){
		this.detectorConfig = 4352;
	}

	@Override
	public void mipsSetDetectorConfig106(){
		this.detectorConfig = 4608;
	}

	/**
	 * Same rule for the tracker configuration.
	 */
	@Override
	public void mipsSetTrackConfig(int config) {
		this.trackConfig = config;
	}

	@Override
	public void mipsSetTrackConfig106() {
		this.trackConfig = 1114624;
	}

	@Override
	public void mipsSetTrackConfig21() {
		this.trackConfig = 1114368;
	}

	@Override
	public void mipsSetTrackLandscape() {
		trackDirection = 1;
	}

	@Override
	public void mipsSetTrackPortrait() {
		trackDirection = 2;
	}

	@Override
	public void mipsSetTrackReverseLandscape() {
		trackDirection = 4;
	}

	@Override
	public void mipsSetTrackReversePortrait() {
		trackDirection = 8;
	}



	@Override
	public void mipsSetPicFaceWidthThrehold(int width) {
		picFaceWidthThreshold = width;

	}

	@Override
	public int mipsGetPicFaceWidthThrehold() {

		return picFaceWidthThreshold;
	}

	@Override
	public void mipsSetPicYawAngle(float yaw) {
		picMaxYawAngle = yaw;
		picMinYawAngle = -yaw;
	}

	@Override
	public float mipsGetPicYawAngle() {

		return picMaxYawAngle;
	}

	@Override
	public void mipsSetPicPitchAngle(float pitch) {

		picMaxPitchAngle = pitch;
		picMinPitchAngle = -pitch;

	}

	@Override
	public float mipsGetPicPitchAngle() {

		return picMaxPitchAngle;
	}

	@Override
	public void mipsSetPicRollAngle(float roll) {

		picMaxRollAngle = roll;
		picMinRollAngle = -roll;

	}

	@Override
	public float mipsGetPicRollAngle() {

		return picMaxRollAngle;
	}

	@Override
	public void mipsDisableUpdataKeyPoint() {

		keyPointEnabled = 0;
	}

	@Override
	public void mipsEnableUpdataKeyPoint() {

		keyPointEnabled = 1;
	}

	@Override
	public void mipsSetTrackPeriod(int trackPeriod) {

	}

	@Override
	public void mipsEnableIDFeature() {

	}

	@Override
	public void mipsDisableIDFeature() {

	}

	@Override
	public int mipsGetIDFeatureState() {
		return 0;
	}

	@Override
	public void mipsEnableIDFeatureCropFace() {

		cropFaceEnabled = 1;
	}

	@Override
	public void mipsDisableIDFeatureCropFace() {

		cropFaceEnabled = 0;
	}

	@Override
	public int mipsGetIDFeatureCropFaceState() {

		return cropFaceEnabled;
	}

	@Override
	public void mipsEnableFaceMoveDetect() {
		moveDetectEnabled = 1;
	}

	@Override
	public void mipsDisableFaceMoveDetect() {
		moveDetectEnabled = 0;
	}


	@Override
	public int mipsGetFaceCnt() {

		return faceCount;
	}

	@Override
	public int mipsGetFaceFeatureState() {
		return 0;
	}

	@Override
	public Bitmap[] mipsGetFaceBitmap() {
		return faceBitmaps;
	}

	@Override
	public String mipsGetAlgorithmInfo() {
		return "SenseTime BasicLiveness V1";
	}

	@Override
	public mipsSdkParameters mipsGetSdkParameters() {
		return null;
	}


	/**
	 * Runs the still-image detector on a raw frame and extracts a feature from the widest face
	 * that meets verifyScoreThreshold, faceWidthThreshold and vipFaceWidthThreshold. The record is
	 * returned even if extraction failed, with null feature bytes. The optional crop is cut from
	 * cropBuffer, the worker's frame copy, not from the input, and is clamped to that buffer's
	 * size.
	 */
	@Override
	public mipsFaceFeature mipsGetFeature(byte[] bitmap, int videoWidth, int videoHeight) {
		if(bitmap == null)
			return null;


		detectLock.lock();

		FaceInfo2[] faces;

		try {
			faces = faceDetector.detectBytes(bitmap, 3, videoWidth, videoHeight, videoWidth, trackDirection);
		} catch (FaceException ex) {
			ex.printStackTrace();
			Log.d(logTag, "mipsGetFeature: detector.detect failed");
			faces = null;
		}
		detectLock.unlock();

		if(faces == null || faces.length <= 0)
		{
			return null;
		}
		else
		{
			int id = -1;
			int faceWidth = 0;
			for (int n = 0; n < faces.length; n++) {

				if (!(faces[n].getScore() < verifyScoreThreshold) && faces[n].getRect().right - faces[n].getRect().left >= faceWidthThreshold
						&& faces[n].getRect().right - faces[n].getRect().left > faceWidth
						&& faces[n].getRect().right - faces[n].getRect().left >= vipFaceWidthThreshold) {
					faceWidth = faces[n].getRect().right - faces[n].getRect().left;
					id = n;
				}

			}

			if(id >= 0){

				featureLock.lock();
				byte[] feaBytes = null;
				try {
					FaceFeature fea = featureVerifier.extractFeatureBytes(bitmap, 3, videoWidth, videoHeight, videoWidth, faces[id]);

					if (fea != null){
						feaBytes = fea.serialize();
						fea.release();
					} else {
						feaBytes = null;
					}
				} catch (FaceException localStException) {
					Log.d(logTag, "mipsGetFeature: verify.getFeature" + localStException.getLocalizedMessage());
				}
				featureLock.unlock();

				mipsFaceFeature mipsFaceFeature  = new mipsFaceFeature(feaBytes, new Rect(faces[id].getRect().left, faces[id].getRect().top, faces[id].getRect().right, faces[id].getRect().bottom));
				mipsFaceFeature.mScore = faces[id].getScore();
				mipsFaceFeature.ID = faces[id].getId();
				mipsFaceFeature.mYaw = faces[id].getYaw();
				mipsFaceFeature.mPitch = faces[id].getPitch();
				mipsFaceFeature.mRoll = faces[id].getRoll();

				// Margin example: with cropBorderWidth 200, a face (300, 200, 500, 400) is widened
				// by 100 on each side to (200, 100, 600, 500) and then clamped to the buffer.
				if(cropFaceEnabled == 1){
					Rect rect2 = new Rect();
					rect2.top = (faces[id].getRect().top - cropBorderWidth/2) < 0 ? 0 : faces[id].getRect().top - cropBorderWidth/2;
					rect2.left = (faces[id].getRect().left - cropBorderWidth/2) < 0 ? 0 : faces[id].getRect().left - cropBorderWidth/2;
					rect2.bottom = (faces[id].getRect().bottom + cropBorderWidth/2) > xBufferHeight ? xBufferHeight : faces[id].getRect().bottom + cropBorderWidth/2;
					rect2.right = (faces[id].getRect().right + cropBorderWidth/2) > xBufferWidth ? xBufferWidth : faces[id].getRect().right + cropBorderWidth/2;

					mipsFaceFeature.mBitmapFace = crop_face(cropBuffer, rect2, xBufferWidth, xBufferHeight);

				}

				return mipsFaceFeature;

			}
			return null;
		}
	}

	/**
	 * Finds faces with the shared tracker rather than the detector, so this image also advances
	 * the tracker state that mipsDetectOneFrame uses. It picks the widest face meeting
	 * faceScoreThreshold and faceWidthThreshold; mode 0 adds a feature and the optional crop, and
	 * any other mode returns geometry only. Returns null for null input, with no verifier, or when
	 * no face qualifies.
	 */
	@Override
	public mipsFaceFeature mipsGetFeature(byte[] imgSource, int imageWidth, int imageHeigth, int mode) {
		byte[] feaBytes = null;
		if(imgSource == null){
			return null;
		}

		if(featureVerifier == null)
			return null;

		trackLock.lock();
		List<com.sensetime.senseid.facepro.jniwrapper.library.FaceInfo2> faces = faceLibrary.track(trackerHandle.getValue(), imgSource, detectMode, imageWidth, imageHeigth, imageWidth, trackDirection).getItems();
		trackLock.unlock();

		if (faces != null && faces.size() > 0) {

			int id = -1;
			int faceWidth = 0;
			for (int n = 0; n < faces.size(); n++) {

				if (!(faces.get(n).getScore() < faceScoreThreshold) && faces.get(n).getRect().width() >= faceWidthThreshold
						&& faces.get(n).getRect().width() > faceWidth
						&& faces.get(n).getRect().width() >= faceWidthThreshold) {
					faceWidth = faces.get(n).getRect().width();
					id = n;
				}

			}

			if(id >= 0){

				mipsFaceFeature mipsFaceFeature  = new mipsFaceFeature(null, faces.get(id).getRect());
				mipsFaceFeature.mScore = faces.get(id).getScore();
				mipsFaceFeature.ID = faces.get(id).getId();
				mipsFaceFeature.mYaw = faces.get(id).getYaw();
				mipsFaceFeature.mPitch = faces.get(id).getPitch();
				mipsFaceFeature.mRoll = faces.get(id).getRoll();


				if(mode == 0){

					featureLock.lock();

					try {
						List<PointF> pts = faces.get(id).getPoints();
						FacePoint[] tmpKPro = new FacePoint[pts.size()];
						for (int n = 0; n < pts.size(); n++) {
							tmpKPro[n] = new FacePoint(pts.get(n).x, pts.get(n).y);
						}
						Rect rect3d = faces.get(id).getRect();
						FaceRect faceRect = new FaceRect(rect3d.left, rect3d.top, rect3d.right, rect3d.bottom);

						FaceInfo2 faceProTmpTrans = new FaceInfo2(faceRect, tmpKPro,
								faces.get(id).getScore(), faces.get(id).getYaw(), faces.get(id).getPitch(), faces.get(id).getRoll(), faces.get(id).getEyeDistance(),
								faces.get(id).getId());

						FaceFeature fea = featureVerifier.extractFeatureBytes(imgSource, 3, imageWidth, imageHeigth, imageWidth, faceProTmpTrans);
						if (fea != null){
							feaBytes = fea.serialize();


							if(cropFaceEnabled == 1){
								Rect rect2 = new Rect();
								rect2.top = (faces.get(id).getRect().top - cropBorderWidth/2) < 0 ? 0 : faces.get(id).getRect().top - cropBorderWidth/2;
								rect2.left = (faces.get(id).getRect().left - cropBorderWidth/2) < 0 ? 0 : faces.get(id).getRect().left - cropBorderWidth/2;
								rect2.bottom = (faces.get(id).getRect().bottom + cropBorderWidth/2) > xBufferHeight ? xBufferHeight : faces.get(id).getRect().bottom + cropBorderWidth/2;
								rect2.right = (faces.get(id).getRect().right + cropBorderWidth/2) > xBufferWidth ? xBufferWidth : faces.get(id).getRect().right + cropBorderWidth/2;

								mipsFaceFeature.mBitmapFace = crop_face(cropBuffer, rect2, xBufferWidth, xBufferHeight);

							}

							fea.release();
						}

					} catch (FaceException localStException) {
						Log.d(logTag, "mipsGetFeature: verify.getFeature" + localStException.getLocalizedMessage());
					}
					featureLock.unlock();

					mipsFaceFeature.mfaceFeature = feaBytes;

				}

				return mipsFaceFeature;
			}
		}

		if(faces != null)
			faces.clear();
		return null;
	}

	/**
	 * Bitmap variant: takes the widest face meeting verifyScoreThreshold, faceWidthThreshold and
	 * picFaceWidthThreshold. The optional crop is cut from the bitmap with Bitmap.createBitmap and
	 * is skipped when the clamped area is empty.
	 */
	@Override
	public mipsFaceFeature mipsGetFeature(Bitmap tarBitmap) {
		byte[] feaBytes = null;
		if(tarBitmap == null) {
			return null;
		}

		detectLock.lock();

		FaceInfo2[] faces;

		try {
			faces = faceDetector.detect(tarBitmap, 1);
		} catch (FaceException ex) {
			ex.printStackTrace();
			Log.d(logTag, "mipsGetFeature: detector.detect failed");
			faces = null;
		}
		detectLock.unlock();

		if(faces != null && faces.length > 0)
		{
			int id = -1;
			int faceWidth = 0;
			for (int n = 0; n < faces.length; n++) {

				if (!(faces[n].getScore() < verifyScoreThreshold) && faces[n].getRect().right - faces[n].getRect().left >= faceWidthThreshold
						&& faces[n].getRect().right - faces[n].getRect().left > faceWidth
						&& faces[n].getRect().right - faces[n].getRect().left >= picFaceWidthThreshold) {
					faceWidth = faces[n].getRect().right - faces[n].getRect().left;
					id = n;
				}

			}

			if(id >= 0){

				featureLock.lock();
				try {

					FaceFeature fea = featureVerifier.extractFeature(tarBitmap, faces[id]);
					if (fea != null){
						feaBytes = fea.serialize();
						fea.release();
					}
				} catch (FaceException localStException) {
					Log.d(logTag, "mipsGetFeature: verify.getFeature" + localStException.getLocalizedMessage());
				}
				featureLock.unlock();

				mipsFaceFeature mipsFaceFeature  = new mipsFaceFeature(feaBytes, new Rect(faces[id].getRect().left, faces[id].getRect().top, faces[id].getRect().right, faces[id].getRect().bottom));
				mipsFaceFeature.mScore = faces[id].getScore();
				mipsFaceFeature.ID = faces[id].getId();
				mipsFaceFeature.mYaw = faces[id].getYaw();
				mipsFaceFeature.mPitch = faces[id].getPitch();
				mipsFaceFeature.mRoll = faces[id].getRoll();

				if(cropFaceEnabled == 1){
					Rect rect2 = new Rect();
					rect2.top = (faces[id].getRect().top - cropBorderWidth/2) < 0 ? 0 : faces[id].getRect().top - cropBorderWidth/2;
					rect2.left = (faces[id].getRect().left - cropBorderWidth/2) < 0 ? 0 : faces[id].getRect().left - cropBorderWidth/2;
					rect2.bottom = (faces[id].getRect().bottom + cropBorderWidth/2) > tarBitmap.getHeight() ? tarBitmap.getHeight() : faces[id].getRect().bottom + cropBorderWidth/2;
					rect2.right = (faces[id].getRect().right + cropBorderWidth/2) > tarBitmap.getWidth() ? tarBitmap.getWidth() : faces[id].getRect().right + cropBorderWidth/2;

					if (rect2.width() > 0 && rect2.height() > 0) {
						mipsFaceFeature.mBitmapFace = Bitmap.createBitmap(tarBitmap, rect2.left, rect2.top, rect2.width(), rect2.height());
					}

				}

				return mipsFaceFeature;
			}
		}
		return null;
	}

	/**
	 * When skipQualityCheck is true, the score and faceWidthThreshold tests are skipped, but the
	 * face must still meet picFaceWidthThreshold.
	 */
	@Override
	public mipsFaceFeature mipsGetFeature(Bitmap tarBitmap, boolean skipQualityCheck) {
		if(tarBitmap == null) {
			return null;
		}

		detectLock.lock();

		FaceInfo2[] faces;

		try {
			faces = faceDetector.detect(tarBitmap, 1);
		} catch (FaceException ex) {
			ex.printStackTrace();
			Log.d(logTag, "mipsGetFeature: detector.detect failed");
			faces = null;
		}
		detectLock.unlock();

		if(faces != null && faces.length > 0)
		{
			int id = -1;
			int faceWidth = 0;
			for (int n = 0; n < faces.length; n++) {

				if ((skipQualityCheck || !(faces[n].getScore() < verifyScoreThreshold) && faces[n].getRect().right - faces[n].getRect().left >= faceWidthThreshold)
						&& faces[n].getRect().right - faces[n].getRect().left > faceWidth
						&& faces[n].getRect().right - faces[n].getRect().left >= picFaceWidthThreshold) {
					faceWidth = faces[n].getRect().right - faces[n].getRect().left;
					id = n;
				}

			}

			if(id >= 0){

				featureLock.lock();
				byte[] feaBytes = null;
				try {

					FaceFeature fea = featureVerifier.extractFeature(tarBitmap, faces[id]);
					if (fea != null){
						feaBytes = fea.serialize();
						fea.release();
					} else {
						feaBytes = null;
					}
				} catch (FaceException localStException) {
					Log.d(logTag, "mipsGetFeature: verify.getFeature" + localStException.getLocalizedMessage());
				}
				featureLock.unlock();

				mipsFaceFeature mipsFaceFeature  = new mipsFaceFeature(feaBytes, new Rect(faces[id].getRect().left, faces[id].getRect().top, faces[id].getRect().right, faces[id].getRect().bottom));
				mipsFaceFeature.mScore = faces[id].getScore();
				mipsFaceFeature.ID = faces[id].getId();
				mipsFaceFeature.mYaw = faces[id].getYaw();
				mipsFaceFeature.mPitch = faces[id].getPitch();
				mipsFaceFeature.mRoll = faces[id].getRoll();

				if(cropFaceEnabled == 1){
					Rect rect2 = new Rect();
					rect2.top = (faces[id].getRect().top - cropBorderWidth/2) < 0 ? 0 : faces[id].getRect().top - cropBorderWidth/2;
					rect2.left = (faces[id].getRect().left - cropBorderWidth/2) < 0 ? 0 : faces[id].getRect().left - cropBorderWidth/2;
					rect2.bottom = (faces[id].getRect().bottom + cropBorderWidth/2) > tarBitmap.getHeight() ? tarBitmap.getHeight() : faces[id].getRect().bottom + cropBorderWidth/2;
					rect2.right = (faces[id].getRect().right + cropBorderWidth/2) > tarBitmap.getWidth() ? tarBitmap.getWidth() : faces[id].getRect().right + cropBorderWidth/2;

					if (rect2.width() > 0 && rect2.height() > 0) {
						mipsFaceFeature.mBitmapFace = Bitmap.createBitmap(tarBitmap, rect2.left, rect2.top, rect2.width(), rect2.height());
					}

				}

				return mipsFaceFeature;
			}
		}
		return null;
	}

	/**
	 * Unlike the feature methods, this analyses every face that meets verifyScoreThreshold,
	 * faceWidthThreshold and the pose window, each into a new record with tracker id -1. Returns
	 * null with no detector, null input or no faces, and an empty list when none qualifies.
	 */
	@Override
	public List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap sourceBitmapFace) {
		List<mipsFaceInfoTrack> tracks = new ArrayList<>();
		if (faceDetector == null) {
			Log.i(logTag, "detector is null");
			return null;
		}
		if (sourceBitmapFace == null) {
			Log.i(logTag, "sourceBitmapFace == null " + faceIndex);
			return null;
		}
		detectLock.lock();
		FaceInfo2[] faces;
		try {
			faces = faceDetector.detect(sourceBitmapFace, 1);
		} catch (FaceException ex) {
			ex.printStackTrace();
			Log.d(logTag, "mipsImageAttribute: detector.detect failed");
			faces = null;
		}
		detectLock.unlock();
		if (faces == null) {
			Log.i(logTag, "faces == null " + faceIndex);
			return null;
		}
		if (faces.length <= 0) {
			Log.i(logTag, "faces.length <= 0 " + faceIndex);
			return null;
		}
		for (int n = 0; n < faces.length; n++) {
			if (!(faces[n].getScore() < verifyScoreThreshold) && faces[n].getRect().right - faces[n].getRect().left >= faceWidthThreshold
					&& !(faces[n].getRoll() > maxRollAngle) && !(faces[n].getRoll() < minRollAngle)
					&& !(faces[n].getYaw() > maxYawAngle) && !(faces[n].getYaw() < minYawAngle)
					&& !(faces[n].getPitch() > maxPitchAngle) && !(faces[n].getPitch() < minPitchAngle)) {
				attributeResult = null;
				attributeLock.lock();
				try {
					attributeResult = attributeAnalyzer.analyze(sourceBitmapFace, faces[n]);
				} catch (FaceException ex) {
					ex.printStackTrace();
				}
				attributeLock.unlock();
				if (attributeResult != null) {
					mipsFaceInfoTrack track = new mipsFaceInfoTrack(-1, -1, 0.0F);
					fillTrackAttributes(track, attributeResult, new Rect(faces[n].getRect().left, faces[n].getRect().top, faces[n].getRect().right, faces[n].getRect().bottom));
					tracks.add(track);
				}
			}
		}
		return tracks;
	}

	/**
	 * Raw-frame variant of the same method; the frame goes to detectBytes and analyzeBytes with
	 * the image width as the row stride.
	 */
	@Override
	public List<mipsFaceInfoTrack> mipsImageAttribute(byte[] imgSource, int imageWidth, int imageHeight) {
		List<mipsFaceInfoTrack> tracks = new ArrayList<>();
		if (faceDetector == null) {
			Log.i(logTag, "detector is null");
			return null;
		}
		if (imgSource == null) {
			Log.i(logTag, "sourceBitmapFace == null " + faceIndex);
			return null;
		}
		detectLock.lock();
		FaceInfo2[] faces;
		try {
			faces = faceDetector.detectBytes(imgSource, 3, imageWidth, imageHeight, imageWidth, trackDirection);
		} catch (FaceException ex) {
			ex.printStackTrace();
			Log.d(logTag, "mipsImageAttribute: detector.detect failed");
			faces = null;
		}
		detectLock.unlock();
		if (faces == null) {
			Log.i(logTag, "faces == null " + faceIndex);
			return null;
		}
		if (faces.length <= 0) {
			Log.i(logTag, "faces.length <= 0 " + faceIndex);
			return null;
		}
		for (int n = 0; n < faces.length; n++) {
			if (!(faces[n].getScore() < verifyScoreThreshold) && faces[n].getRect().right - faces[n].getRect().left >= faceWidthThreshold
					&& !(faces[n].getRoll() > maxRollAngle) && !(faces[n].getRoll() < minRollAngle)
					&& !(faces[n].getYaw() > maxYawAngle) && !(faces[n].getYaw() < minYawAngle)
					&& !(faces[n].getPitch() > maxPitchAngle) && !(faces[n].getPitch() < minPitchAngle)) {
				attributeResult = null;
				attributeLock.lock();
				try {
					attributeResult = attributeAnalyzer.analyzeBytes(imgSource, 3, imageWidth, imageHeight, imageWidth, faces[n]);
				} catch (FaceException ex) {
					ex.printStackTrace();
				}
				attributeLock.unlock();
				if (attributeResult != null) {
					mipsFaceInfoTrack track = new mipsFaceInfoTrack(-1, -1, 0.0F);
					fillTrackAttributes(track, attributeResult, new Rect(faces[n].getRect().left, faces[n].getRect().top, faces[n].getRect().right, faces[n].getRect().bottom));
					tracks.add(track);
				}
			}
		}
		return tracks;
	}

	/**
	 * Returns the index of the image whose face scored best, considering only images with exactly
	 * one face meeting verifyScoreThreshold; that face must also meet the still-image pose window
	 * and picFaceWidthThreshold. For images with one face scoring 0.8, two passing faces, and one
	 * face scoring 0.9, it returns 2. Returns -1 when no image qualifies or on null input, and
	 * count is capped at the array length.
	 */
	@Override
	public int verifyVipImage(String[] imagePaths, int count) {
		if (imagePaths == null) {
			Log.i(logTag, "imagePath is null");
			return -1;
		}
		if (faceDetector == null) {
			Log.i(logTag, "detector is null");
			return -1;
		}
		if (imagePaths.length < count) {
			count = imagePaths.length;
		}
		FaceInfo2[] faces = null;
		int bestIdx = -1;
		float bestScore = 1e-06F;
		for (int n = 0; n < count; n++) {
			Log.i(logTag, String.valueOf(imagePaths[n]));
			if (imagePaths[n] == null) {
				Log.i(logTag, "imagePath[" + n + "]=null");
				continue;
			}
			Bitmap sourceBitmapFace = BitmapFactory.decodeFile(imagePaths[n]);
			if (sourceBitmapFace == null) {
				Log.i(logTag, "sourceBitmapFace == null " + n);
				continue;
			}
			detectLock.lock();
			try {
				faces = faceDetector.detect(sourceBitmapFace, 1);
			} catch (FaceException ex) {
				ex.printStackTrace();
				Log.d(logTag, "verifyVipImage: detector.detect failed");
				faces = null;
			}
			detectLock.unlock();
			if (faces == null) {
				Log.i(logTag, "faces == null " + n);
				continue;
			}
			if (faces.length <= 0) {
				Log.i(logTag, "faces.length <= 0 " + n);
				continue;
			}
			int faceVerifyPassCnt = 0;
			int id = -1;
			float faceScore = 0.001F;
			for (int j = 0; j < faces.length; j++) {
				Log.i(logTag, "faces.mScore " + faces[j].getScore());
				if (faces[j].getScore() >= verifyScoreThreshold) {
					faceScore = faces[j].getScore();
					faceVerifyPassCnt++;
					id = j;
				}
			}
			// An image with zero or several passing faces is logged and skipped.
			if (faceVerifyPassCnt == 1 && id >= 0) {
				if (!(faces[id].getRoll() > picMaxRollAngle) && !(faces[id].getRoll() < picMinRollAngle)
						&& !(faces[id].getYaw() > picMaxYawAngle) && !(faces[id].getYaw() < picMinYawAngle)
						&& !(faces[id].getPitch() > picMaxPitchAngle) && !(faces[id].getPitch() < picMinPitchAngle)
						&& faces[id].getRect().right - faces[id].getRect().left >= picFaceWidthThreshold && bestScore < faceScore) {
					bestIdx = n;
					bestScore = faceScore;
				}
				continue;
			}
			Log.i(logTag, "faceVerifyPassCnt: " + faceVerifyPassCnt);
		}
		return bestIdx;
	}


	/**
	 * Checks that exactly one face in the file meets verifyScoreThreshold and returns its geometry
	 * without a feature, or null otherwise. Unlike the array overload, it makes no pose or width
	 * test.
	 */
	public mipsFaceFeature verifyVipImage(String imagePath){
		long starTime = System.currentTimeMillis();

		if(imagePath == null){
			Log.i(logTag, "imagePath is null");
			return null;
		}

		Bitmap sourceBitmapFace = BitmapFactory.decodeFile(imagePath);

		if(sourceBitmapFace == null){
			Log.i(logTag, "sourceBitmapFace == null " + faceIndex);
			return null;
		}

		detectLock.lock();

		FaceInfo2[] faces;

		try {

			faces = faceDetector.detect(sourceBitmapFace, 1);
		} catch (FaceException ex) {
			ex.printStackTrace();
			Log.d(logTag, "verifyVipImage: detector.detect failed");
			faces = null;
		}
		detectLock.unlock();
		if(faces == null){
			Log.i(logTag, "faces == null " + faceIndex);
		}
		else if(faces.length <=0){
			Log.i(logTag, "faces.length <= 0 " + faceIndex);
		}
		else {
			// exactly one face must pass the quality threshold
			int id = -1;
			int faceVerifyPassCnt = 0;
			float faceScore;
			for (int n = 0; n < faces.length; n++) {

				Log.i(logTag, "faces.mScore " + faces[n].getScore());
				if (faces[n].getScore() < verifyScoreThreshold)
					continue;

				faceScore = faces[n].getScore();

				id = n;
				faceVerifyPassCnt ++;

			}

			if(faceVerifyPassCnt == 1 && id >= 0){

				FaceInfo2 face2 = faces[id];
				mipsFaceFeature mipsFaceFeature = new mipsFaceFeature(null, new Rect(face2.getRect().left, face2.getRect().top, face2.getRect().right, face2.getRect().bottom));
				mipsFaceFeature.mScore = face2.getScore();
				mipsFaceFeature.ID = face2.getId();
				mipsFaceFeature.mYaw = face2.getYaw();
				mipsFaceFeature.mPitch = face2.getPitch();
				mipsFaceFeature.mRoll = face2.getRoll();

				Log.d("devtag","verify vip image quanlity take time in sdk:"+ (System.currentTimeMillis()-starTime) );
				return mipsFaceFeature;
			}
			else{
				Log.i(logTag, "faceVerifyPassCnt: " + faceVerifyPassCnt);
			}
		}

		return null;
	}



	/**
	 * Returns details of every detected face with no quality filtering. resultCode is -7 when
	 * detection fails or finds nothing, and 0 once a face is recorded; faceCnt ends as the
	 * position of the last recorded face plus one.
	 */
	@Override
	public mipsFaceVerifyInfo verifyVipImage(Bitmap sourceBitmapFace) {

		if(sourceBitmapFace == null){
			Log.i(logTag, "sourceBitmapFace == null " + faceIndex);
			return null;
		}

		mipsFaceVerifyInfo faceVerifyInfo = new mipsFaceVerifyInfo();


		detectLock.lock();

		FaceInfo2[] faces;

		try {

			faces = faceDetector.detect(sourceBitmapFace, 1);
		} catch (FaceException ex) {
			ex.printStackTrace();
			Log.d(logTag, "verifyVipImage: detector.detect failed");
			faces = null;
		}
		detectLock.unlock();

		if(faces == null || faces.length <= 0) {
			Log.i(logTag, "faces == null or faces length is <= 0");
			faceVerifyInfo.resultCode = -7;
			return faceVerifyInfo;
		}

		{
			faceVerifyInfo.infoList = new ArrayList<>();

			for (int n = 0; n < faces.length; n++) {
				Log.i(logTag, "faces.mScore " + faces[n].getScore());
				FaceInfo2 face2 = faces[n];

				if(faceVerifyInfo.infoList != null && face2 != null) {
					FaceRect rect = face2.getRect();
					if(rect != null) {
						faceVerifyInfo.infoList.add(new mipsFaceDetailedInfo(face2.getScore(), face2.getYaw(), face2.getPitch(), face2.getRoll(),
								rect.right - rect.left, sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(),
								0, new Rect(rect.left, rect.top, rect.right, rect.bottom)));
						faceVerifyInfo.resultCode = 0;
						faceVerifyInfo.faceCnt = n + 1;
					}
				}
			}
			return faceVerifyInfo;
		}
	}

	@Override
	public int mipsInit(Context context, int width, int height, String configPath, int mode) {
		return 0;
	}

	@Override
	public int mipsInit(Context context, String configPath, int configId) {
		return 0;
	}

	private void disableAgeOffset(Context context) {
		ageOffsetEnabled = 0;
	}

	private void markAgeOffsetSet(Context context) {
		ageOffsetSet = 1;
	}

	/**
	 * Returns true at the first regular file ending in .lic that Auth.startAuthList accepts. The
	 * dot test needs at least one character after the last dot: "a.lic" gives the extension "lic",
	 * while a name ending in a dot is skipped.
	 */
	private boolean hasAuthLicense(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return false;
		}
		for (int n = 0; n < files.length; n++) {
			String lName = files[n].getName();
			if (!lName.equals(".") && !lName.equals("..") && !files[n].isDirectory()) {
				int idx = lName.lastIndexOf('.');
				if (idx > -1 && idx < (lName.length() - 1)) {
					int len = idx + 1;
					if (lName.substring(len).equals("lic") && Auth.startAuthList(files[n].getAbsolutePath())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Writes the bitmap as a PNG under external storage, replacing any existing file; the quality
	 * value 90 has no effect on PNG output.
	 */
	private void saveBitmapToSdcard(Bitmap bitmap, String path) {
		File file = new File(Environment.getExternalStorageDirectory(), path + ".png");
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same for text, encoded with the platform default charset.
	 */
	private void saveTextToSdcard(String text, String path) {
		File file = new File(Environment.getExternalStorageDirectory(), path + ".txt");
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes());
			out.flush();
			out.close();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
