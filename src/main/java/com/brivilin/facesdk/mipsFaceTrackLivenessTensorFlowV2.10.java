package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsDetectResults;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.brivilin.mipsfacesdk.mipsHandleResult;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Video face tracker with liveness, verification and attribute models. Detection, feature
 * extraction and tracking each have their own lock, so one kind of call can run while another is
 * in progress.
 */
public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase {
	/**
	 * Static, so one native instance is shared by all instances of this class.
	 */
	static mipsFaceProNative faceProNative = null;	
	private static boolean at24Ready;
	static FaceSearchDBManager faceSearchDb;
	/**
	 * Directory holding the model files
	 */
	private static String modelDir = "/system/smdt/idcheck_models/";
	Thread trackThread;
	Context context;
	private Rect verifyArea;
	/**
	 * Handles of the SDK modules
	 */
	private mipsHandleResult trackHandle;
	mipsHandleResult verifyHandle , detectHandle , livenessHandle , attributeHandle;
	/**
	 * Image format and rotation flag handed to the native calls
	 */
	int trackParam = 3;
	int trackFlag  = 1;
	/**
	 * Face tracking information per slot
	 */
	mipsFaceInfoTrack[] faceTracks = null;
	int trackModeSwitch = 0;
	/**
	 * Camera type passed to mipsInit
	 */
	int livenessMode3 = 2;
	private int frameCounter2 = 0;

	/**
	 * Switch for ID verification feature extraction 0-off; 1-on
	 */
	int idFeatureEnabled = 0;
	
	private int detectCount = 0;
	int refreshFaceLivenessState = 1;
	int refreshFaceVIPState = 0;
	
	private int rollOffset = 0;
	
	//Lock objects that handle features and detection
	
	Lock featureLock = new ReentrantLock();
	Lock detectLock = new ReentrantLock();
	/**
	 * Tracking lock
	 */
	private Lock trackLock = new ReentrantLock();
	/**
	 * Maximum Yaw, Pitch, Roll
	 */
	private float maxYaw2 = 30 , maxPitch2 = 25;
	private float maxRoll2 = 30;
	float similarityThreshold =  0.83f;
	/**
	 * Minimum face score used while tracking
	 */
	private float faceScoreThreshold = 0.50f;
	/**
	 * VIP angle limits
	 */
	private float strictMaxYaw = 15.0f , strictMaxPitch = 15.0f;
	private float strictMaxRoll = 15.0f;
	
	private float faceScoreThresholdVIP = 0.80f;
	/**
	 * Minimum face score used for feature extraction
	 */
	private float verifyScoreThreshold = 0.7f;
	/**
	 * Maximum tracking number
	 */
	private int maxFaceTrackCnt = 2;
	/**
	 * Threshold for face size in living mode
	 */
	private int livenessFaceWidthThreshold = 90;
	private int vipDetectFaceWidthThreshold = 90;
	/**
	 * Minimum face width for pictures
	 */
	private int faceWidthThreshold = 90;
	
	/**
	 * Picture angle limits
	 */
	private float picMaxYaw = 15.0f;
	private float picMaxPitch = 15.0f;
	private float picPitchAngleNeg = -15.0f; 
	private float picMaxRoll = 15.0f;
	/**
	 * Minimum face width for tracking and feature extraction
	 */
	private int faceWidthThreshold2 = 100;
	
	//Maximum detection image size (pixels)
	private int maxImageWidth = 4096;
	private int maxImageHeight = 2688;
	
	//Live detection configuration
	int livenessMode = 1;
	int frameBufferHeight = 0;
	int auxBufferWidth = 0;
	int auxBufferHeight = 0;
	/**
	 * Score threshold for living in monocular modes
	 */
	float livenessScoreThreshold = 0.98f;
	/**
	 * Binocular mode living score threshold
	 */
	float livenessThreshold = 0.8f;
	private float similaritySetThreshold = 0.75f;
	
	int detectFaceIndex;
	private String licenseFileName;
	private int backendType;
	
	int  bufferLen;
	private float faceMoveRatioThreshold;
	private int faceMoveDetectRatioMode;
	private int faceMoveDetectTimer;
	/**
	 * Whether to crop the face
	 */
	int idCropFace =0;
	/**
	 * Face border width when cropping
	 */
	int idProCropFaceBorderwidth = 0;
	
	String assetFileName;
	String secondAssetFileName;
	
	int livenessType = 0;
	int boxLimit = 0;
	
	private int depthLimit;
	
	private int livenessEnabled = 0;
	int trackIndex;
	int mirrorFrameNum;
	float similarityMask;
	int elapsedTime;
	private int sdkCompatFlag = 0;

	/**
	 * Initialization
	 * @param context 
	 * @param flag
	 * @param rotation preview rotation in degrees (90, 180 or 270)
	 * @param path
	 * @param livenessMode camera type; 1 selects the single liveness model, 2 the dual one
	 * @return 0 on success, -14/-15 when the asset files could not be copied, -1 when the device check failed,
	 * otherwise the result code of the module that failed to load
	 */
	@Override
	public int mipsInit(Context context, int flag, int rotation,
			String path, int livenessMode) {
		// Model files are copied first; a negative result aborts init before any handle is
		// created.
		int resultFlag1 = FileUtil.copyModelFile(context);
		if (resultFlag1 < 0)
			return resultFlag1;
		
		// The bit is ORed in, so bits already set in backendType are kept and repeating init with
		// the same SDK_VERSION gives the same value. bufferLen starts out equal to it.
		if(mipsFaceProNative.SDK_VERSION==2)
			backendType |= 0x200;
		else
			backendType |= 0x100;
		bufferLen = backendType;
		
		resultFlag1 = FileUtil.copyFilefrAsset(context,assetFileName);
			if(resultFlag1<0)
			return -14;
			
			resultFlag1 = FileUtil.copyFilefrAsset(context,secondAssetFileName);
			if(resultFlag1<0)
			return -15;
		// at24Ready is static, so the device check runs once per process for all instances.
		// mipsInit fails with -1 unless mipsAt24Init sets the flag.
		if (!at24Ready) {
			mipsAt24Init(context);
			
			if (!at24Ready)
				return -1;
		}

		// tracking module
		if (trackHandle == null && initTracker() != 0) {
			int resultCode = trackHandle.mResultCode;
			trackHandle = null;
			return resultCode;
		}

		Long startTime;
		if (verifyHandle == null) {
			startTime=System.currentTimeMillis();  
				verifyHandle = faceProNative.verifyCreateHandle(modelDir+ "M_Verify_2.60.3_v1.model");

				Log.d("mipsFaceTrackLivenessV2", "mipsInit verifyCreateHandle take time :" + (System.currentTimeMillis()-startTime));
				
			if (verifyHandle.getHandle() == 0) {
				int resultCode = verifyHandle.mResultCode;
				verifyHandle = null;
				return resultCode;
			}
		}
		
		if(attributeHandle==null && initAttributeModel() != 0)
		{
			int resultCode = attributeHandle.mResultCode;
		    attributeHandle = null;
			return resultCode;
		}
		if(detectHandle==null)
		{
			String detectmodelFile=modelDir + "M_Video_Detect_Alignment_Track_2.9.8.model";
			String largeFacemodelFile=modelDir+ "M_Detect_Hunter_LargeFace_Gray_11.0.0_v1.model";
			
			startTime=System.currentTimeMillis();  
			detectHandle = faceProNative.detectCreateHandle(detectmodelFile,largeFacemodelFile);
			Log.d("mipsFaceTrackLivenessV2", "mipsInit detectCreateHandle take time :" + (System.currentTimeMillis()-startTime));
			
			if(detectHandle.getHandle() == 0)
			{
				int resultCode = detectHandle.mResultCode;
				detectHandle = null;
				return resultCode;
			}
		}
		// With livenessMode 2 and no dual support, or any mode other than 1 or 2, livenessHandle
		// stays null and init still succeeds.
		if(livenessHandle==null)
		{
			String livenessmodel=modelDir+ "M_FaceScore_Liveness_7.59.0_v1.model";
			if(livenessMode==1)
			{
				startTime=System.currentTimeMillis();  
				livenessHandle = faceProNative.createSingleliveness(livenessmodel,0);
				Log.d("mipsFaceTrackLivenessV2", "mipsInit createSingleliveness take time :" + (System.currentTimeMillis()-startTime));
				
				if(livenessHandle.getHandle() == 0)
				{
					int resultCode = livenessHandle.mResultCode;
					livenessHandle = null;
					return resultCode;
				}
			}
			else if(livenessMode==2){
				if(mipsFaceProNative.isSupportDuallivess()){
					startTime=System.currentTimeMillis();  
					livenessHandle = faceProNative.createDualliveness(livenessmodel,0);
					Log.d("mipsFaceTrackLivenessV2", "mipsInit createDualliveness take time :" + (System.currentTimeMillis()-startTime));
					if(livenessHandle.getHandle() == 0)
					{
						int resultCode = livenessHandle.mResultCode;
						livenessHandle = null;
						return resultCode;
					}
				}
				}
			
		}
		// Mode 1 picks the liveness license; any other mode is kept as the camera type reported by
		// mipsGetSdkParameters.
		if(livenessMode==1)
		{
			this.licenseFileName = "license_facepro_liveness.lic";
			livenessMode3 = 1;
		}
		else
		{
			this.licenseFileName = "license_facepro.lic";
			livenessMode3 = livenessMode;
		}
		frameCounter2 = livenessMode3;
		
		if(faceTracks == null)
			initFaceTracks();
		
		this.context = context;
		
		// Only 90, 180 and 270 change trackFlag. Any other rotation keeps the previous value,
		// which starts as 1.
		if(rotation == 90)
			trackFlag = 2;
		else if(rotation == 180)
			trackFlag = 4;
		else if(rotation == 270)
			trackFlag = 8;
		
		// Pushes the stored maximum into the tracker that was just created.
		mipsSetMaxFaceTrackCnt(maxFaceTrackCnt);

		this.mipsSetTrackPeriod(7);

		// Start a thread to handle face tracking
		if (trackThread == null) {
			// Worker loop over the tracking slots. It stays on a slot while that slot's frameRect
			// is null. Once the slot has a rect, it nulls the rects of all lower slots and moves
			// on, wrapping after maxFaceTrackCnt-1, so with a count of 2 it visits 0, 1, 0, 1. An
			// interrupt during the sleep ends the thread.
			trackThread = new Thread() {
				@Override
				public void run() {
					int realIndex = 0;
					// Walks the tracking slots, pacing each pass to about 50 ms
					while (!isInterrupted()) {
						long startTime = System.currentTimeMillis();
						Rect trackRect;
						synchronized (faceTracks[realIndex]) {
							trackRect = faceTracks[realIndex].frameRect;
						}
						if (trackRect != null) {
							for(int i=0;i<realIndex;i++)
								faceTracks[i].frameRect = null;
							
							if(realIndex<(maxFaceTrackCnt-1))
								realIndex++;
							else
								realIndex=0;
						}
						int trackTime = (int) (System.currentTimeMillis() - startTime);
						// Pads each pass to 50 ms: a pass that took 12 ms sleeps 38 ms, and one of
						// 50 ms or more does not sleep at all.
						if(trackTime < 50) {
							try {
								Thread.sleep(50-trackTime);
							} catch (InterruptedException e) {
								break;
							}
						}
					}
				}
			};
			trackThread.start();
		}
		
		return 0;
	}
	/**
	 * Register face features
	 * @param bitmap registered image
	 * @return Feature information for the registered face
	 */
	public mipsFaceFeature mipsGetFeatureVIP(Bitmap bitmap) {
		mipsFaceFeature featureInfo = null;
		
		if (bitmap == null)
			return null;
		
		if(detectHandle == null) 
			return null;
		
		if(detectHandle.getHandle() == 0)
			return null;
					
		if (verifyHandle != null && verifyHandle.getHandle() != 0) {
			// Only the pixel count is limited, not each side. The limit is 4096*2688 = 11,010,048,
			// so a 5000x2000 bitmap (10,000,000 pixels) passes even though it is wider than 4096.
			if((bitmap.getWidth() * bitmap.getHeight()) > (maxImageWidth * maxImageHeight)) {
				Log.i("mipsFaceTrackLivenessV2", "bitmap.getWidth() * bitmap.getHeight()) > " + maxImageWidth + "*" + maxImageHeight);
				return null;
			}
				
			byte[] argbImage = bitmapToBgrBytes(bitmap);	
			if(argbImage == null)
				return null;
			
			// Serializes detect_v across threads. The lock is released before the faces are
			// ranked.
			detectLock.lock();
			// The bitmap path uses format 5 with a stride of width*3 bytes, e.g. 5760 for a
			// 1920-wide bitmap, and always passes 1 as the flag whatever trackFlag holds.
			mipsDetectResults allFResults = faceProNative.detect_v(detectHandle.getHandle() , detectHandle.getHandle2(), argbImage , 5 , bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth() * 3, 1);
			List<mipsDetectResult> fResults = null;
			
			if(allFResults != null) 
				fResults = allFResults.getDetectResults();
			
			detectLock.unlock();
			
			if(fResults != null && fResults.size() > 0) {
				int rectMax = 0;
				int fMaxID = -1;
				
				// Picks the widest face whose width is at least faceWidthThreshold. There is no
				// score filter here, and on equal widths the first one found wins.
				for(int i=0 ; i < fResults.size() ;i++) {
					mipsDetectResult fResult = fResults.get(i);
					if(fResults.get(i).getRect().width() > rectMax && fResults.get(i).getRect().width() >= faceWidthThreshold) {
						rectMax = fResults.get(i).getRect().width();
						fMaxID = i;
					}
				}

				if(fMaxID >= 0) {
					Long startTimes=System.currentTimeMillis();
					featureLock.lock();
					float[] feature = faceProNative.verifyGetFeature_v(verifyHandle.getHandle(), 
							argbImage, 5, bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth() * 3, fResults.get(fMaxID).getPointsArray(), fResults.get(fMaxID).getRect(), 1).getFeature();
					// A null feature still yields a mipsFaceFeature, with null bytes but the rect,
					// score and angles filled in.
					byte[] featureBytes = feature != null ? mipsFaceProNative.floatArrayToByteArray(feature) : null;
					featureLock.unlock();
					long endTimes=System.currentTimeMillis();
					Log.d("timedebug:","feature: "+(endTimes-startTimes));		
			
					featureInfo = new mipsFaceFeature(featureBytes , fResults.get(fMaxID).getRect());
					
					featureInfo.mScore = fResults.get(fMaxID).getScore();
					featureInfo.ID = fResults.get(fMaxID).getId();
					
					featureInfo.mYaw = fResults.get(fMaxID).getYaw();
					featureInfo.mPitch = fResults.get(fMaxID).getPitch();
					featureInfo.mRoll = fResults.get(fMaxID).getRoll();
				}
			}
					
			// Empties the result list after use; the chosen rect is held by featureInfo.
			if(fResults != null)
				fResults.clear();
		}
		return featureInfo;
		
	}
	
	@Override
	public void mipsSetFaceScoreThrehold(float value)
	{
		this.faceScoreThreshold = value;
	}
	
	@Override
	public void mipsSetFaceScoreThreholdVIP(float value)
	{
		this.faceScoreThresholdVIP = value;
	}
	
	@Override
	public void mipsSetFaceVerifyArea(Rect rect) {
		// The rect is copied, so later changes to the caller's rect do not move the verify area.
		this.verifyArea = new Rect(rect);
	}
	
	@Override
	public void mipsSetFaceWidthThrehold(int value)
	{
		this.faceWidthThreshold2 = value;
		// Before the tracker exists only the field changes. Afterwards the native minimum face
		// size is updated at once.
		if(mipsFaceTrackLivenessTensorFlowV2.faceProNative != null && trackHandle!=null && trackHandle.getHandle()!=0)
		{
			mipsFaceTrackLivenessTensorFlowV2.faceProNative.setTrackConfig(trackHandle.getHandle(),
					mipsFaceProNative.TRACK_CONFIG_MIN_FACE_SIZE, faceWidthThreshold2);			
		}
	}
	
	@Override
	public int mipsGetVipFastMod() {
		return this.sdkCompatFlag;
	}
	
	@Override
	public int mipsGetIDFeatureCropFaceState() {
		return idCropFace;
	}
	
	@Override
	public int mipsGetIDFeatureState() {
		return this.idFeatureEnabled;
	}
	
	@Override
	public int mipsGetIDProCropFaceBorderwidth(){
		return this.idProCropFaceBorderwidth;
	}
	
	@Override
	public int mipsGetLivenessDetectCnt() {
		return boxLimit;
	}
	
	@Override
	public int mipsGetLivenessFaceWidthThrehold()
	{
		return this.livenessFaceWidthThreshold;
	}
		
	@Override
	public int mipsGetLivenessMode()
	{
		return this.livenessMode;
	}
	
	@Override
	public float mipsGetLivenessScoreThrehold()
	{
		return this.livenessScoreThreshold;
	}
	
	@Override
	public float mipsGetLivenessScoreThreholdBinocular()
	{
		return this.livenessThreshold;
	}
	
	@Override
	public int mipsGetLivenessType() {
		return livenessType;
	}
		
	@Override
	public int mipsGetMaxFaceTrackCnt() {
		return this.maxFaceTrackCnt;
	}
	
	@Override
	public int mipsGetMirrorFrameNum() {
		return this.mirrorFrameNum;
	}
	
	@Override
	public int mipsGetPicFaceWidthThrehold() {
		return faceWidthThreshold;
	}
	
	@Override
	public float mipsGetPicPitchAngle() {
		return picMaxPitch;
	}
	
	@Override
	public float mipsGetPicRollAngle() {
		return picMaxRoll;
	}
	
	@Override
	public float mipsGetPicYawAngle() {
		return picMaxYaw;
	}
	
	@Override
	public float mipsGetPitchAngle() {
		return maxPitch2;
	}
	
	@Override
	public int mipsGetRefreshFaceAttrState() {
		return elapsedTime;
	}
	
	@Override
	public int mipsGetRefreshFaceLivenessState() {
		return refreshFaceLivenessState;
	}
	
	@Override
	public int mipsGetRefreshFaceVIPState() {
		return refreshFaceVIPState;
	}

	@Override
	public float mipsGetRollAngle() {
		return maxRoll2;
	}
	
	@Override
	public float mipsGetSimilarityThrehold() {
		return similarityThreshold;
	}
	
	@Override
	public float mipsGetSimilarityThreholdMask() {
		return similarityMask;
	}
	
	@Override
	public int mipsGetVIPDetectFaceWidthThrehold() {
		return vipDetectFaceWidthThreshold;
	}
	
	@Override
	public float mipsGetVIPPitchAngle() {
		return strictMaxPitch;
	}
	
	@Override
	public float mipsGetVIPRollAngle() {
		return strictMaxRoll;
	}
	
	@Override
	public float mipsGetVIPYawAngle() {
		return strictMaxYaw;
	}
	
	@Override
	public float mipsGetVerifyScoreThrehold() {
		return verifyScoreThreshold;
	}
	
	@Override
	public int mipsGetVipFaceVerifyState() {
		return trackModeSwitch;
	}
	
	@Override
	public int mipsGetVipVerifyCntThrehold() {
		return depthLimit;
	}
	
	@Override
	public float mipsGetYawAngle() {
		return maxYaw2;
	}
	
	@Override
	public void mipsSetLivenessMode(int value) {
		this.livenessMode  = value;	
	}

	@Override
	public void mipsSetLivenessFaceWidthThrehold(int value) {
		this.livenessFaceWidthThreshold = value;	
	}
	
	@Override
	public void mipsSetLivenessScoreThrehold(float value) {
			this.livenessScoreThreshold = value;
	}
	
	@Override
	public void mipsSetLivenessScoreThreholdBinocular(float value) {
			this.livenessThreshold = value;
	}
	
	/**
	 * Set live type, only 0 and 1 are accepted
	 */
	@Override
	public void mipsSetLivenessType(int value) {
		// Other values are ignored without any error.
		if(value == 0 || value == 1)
			livenessType = value;
	}
	
	@Override
	public void mipsSetMaxFaceTrackCnt(int value) {
		// The native config is changed under trackLock so it cannot overlap a track() call.
		// trackHandle must already exist, which is why mipsInit creates the tracker before calling
		// this.
		trackLock.lock();
		this.maxFaceTrackCnt = value;	
		mipsFaceTrackLivenessTensorFlowV2.faceProNative.setTrackConfig(trackHandle.mHandle,
				mipsFaceProNative.TRACK_CONFIG_MAX_FACE_NUM, maxFaceTrackCnt);	

		trackLock.unlock();
	}
	
	@Override
	public void mipsSetMaxLivenessDetectCnt(int value) {
		trackLock.lock();
		this.boxLimit = value;
		trackLock.unlock();
	}
	@Override
	public void mipsSetMaxVipVerifyCntThrehold(int value) {
		trackLock.lock();
		this.depthLimit = value;
		trackLock.unlock();
	}
	
	/**
	 * Accepted only between 1 and the VIP verify count threshold
	 */
	@Override
	public void mipsSetMirrorFrameNum(int value) {
		// Accepted only in 1..depthLimit. While depthLimit is 0 every value is ignored, so
		// mipsSetMaxVipVerifyCntThrehold must be called first.
		if (value > 0) {
			if (value <= this.depthLimit) {
				this.mirrorFrameNum = value;
				return;
			}
		}
	}
	
	@Override
	public void mipsSetPicFaceWidthThrehold(int value) {
		faceWidthThreshold = value;
	}

	@Override
	public void mipsSetPicPitchAngle(float value) {
		// Keeps the negative pitch bound mirrored: 20 gives -20.
		this.picMaxPitch = value;	
		picPitchAngleNeg = -value;
	}

	@Override
	public void mipsResetTracker(int index, int detectCount, int livenessState, int VIPState, int VIP3DPoseState) {
		// Maps the caller's index to a slot and resets only the states whose argument equals 1.
		int realIndex = findTrackIndex(index , mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
		if(detectCount == 1)
		{
			resetDetectCount(realIndex);
		}
		if(livenessState == 1)
		{
			resetLivenessState(realIndex);
		}
		if(VIPState == 1)
		{
			resetVipState(realIndex);
		}
	}

	@Override
	public String mipsGetTrackerStatus(int index) {
		int realIndex = findTrackIndex(index,mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
		return describeTrackerStatus(realIndex);
	}

	@Override
	public int mipsInit(Context context, String str) {
		return 0;
	}

	@Override
	public int mipsInit(Context context, String str, int mode) {
		return 0;
	}

	/**
	 * Detects the largest face in the frame and extracts its feature
	 * @param imageFrame  image data
	 * @param width  image data width
	 * @param height image data height
	 */
	@Override
	public mipsFaceFeature mipsGetFeature(byte[] imageFrame, int width, int height) {
		mipsFaceFeature faceFeatureInfo = null;
		
		if(imageFrame==null)
			return null;
		if(detectHandle == null) 
			return null;
		
		if(detectHandle.getHandle() == 0)
			return null;
		if(verifyHandle == null)
			return null;
		
		if(verifyHandle.getHandle() == 0)
			return null;

		detectLock.lock();
		// Byte frames use trackParam and trackFlag, with the row stride equal to width, e.g. 640
		// for a 640-wide frame.
		mipsDetectResults allFResults = faceProNative.detect_v(detectHandle.getHandle() , detectHandle.getHandle2(), imageFrame , trackParam , width, height, width, trackFlag);
		List<mipsDetectResult> fResults = null;
		if(allFResults != null)
			fResults = allFResults.getDetectResults();
		detectLock.unlock();

		
		if(fResults != null && fResults.size() > 0) {
			int rectMax = 0;
			int fMaxID = -1;
			
			// A face qualifies only with score >= verifyScoreThreshold and width >=
			// faceWidthThreshold2. Of those, the widest wins and ties keep the first.
			for(int i=0 ; i < fResults.size() ;i++) {
				if(fResults.get(i).getScore() < verifyScoreThreshold) {
					continue;
				} else if(fResults.get(i).getRect().width()< faceWidthThreshold2) {
					continue;
				} else if(fResults.get(i).getRect().width() > rectMax && fResults.get(i).getRect().width() >= faceWidthThreshold2) {
					rectMax = fResults.get(i).getRect().width();
					fMaxID = i;
				}
			}

			if(fMaxID >= 0) {
				Long startTimes=System.currentTimeMillis();
				featureLock.lock();
				float[] feature = faceProNative.verifyGetFeature_v(verifyHandle.getHandle(), 
						imageFrame, trackParam, width, height, width, fResults.get(fMaxID).getPointsArray(), fResults.get(fMaxID).getRect(), trackFlag).getFeature();
				byte[] featureBytes = feature != null ? mipsFaceProNative.floatArrayToByteArray(feature) : null;
				featureLock.unlock();
				long endTimes=System.currentTimeMillis();
				Log.d("timedebug:","feature: "+(endTimes-startTimes));
		
				faceFeatureInfo = new mipsFaceFeature(featureBytes , fResults.get(fMaxID).getRect());
				faceFeatureInfo.mScore = fResults.get(fMaxID).getScore();
				faceFeatureInfo.ID = fResults.get(fMaxID).getId();
				faceFeatureInfo.mYaw = fResults.get(fMaxID).getYaw();
				faceFeatureInfo.mPitch = fResults.get(fMaxID).getPitch();
				faceFeatureInfo.mRoll = fResults.get(fMaxID).getRoll();
			}
		}
		
		if(fResults != null)
			fResults.clear();
		return faceFeatureInfo;
	}
	
	/**
	 * Tracks the largest face in the frame; the feature is extracted only when needFaceImage is 0
	 */
	@Override
	public mipsFaceFeature mipsGetFeature(byte[] imageFrame, int width, int height, int needFaceImage) {
		if(imageFrame==null)
			return null;

		if(verifyHandle == null)
			return null;
		
		if(verifyHandle.getHandle() == 0)
			return null;

		trackLock.lock();
		// Uses the tracker instead of the detector, under trackLock, so it is serialized with
		// mipsSetMaxFaceTrackCnt.
		mipsDetectResults allFResults = faceProNative.track(trackHandle.getHandle(), imageFrame, trackParam, width, height,width, trackFlag);
		List<mipsDetectResult> fResults = null;
		if(allFResults != null)
			fResults = allFResults.getDetectResults();
		trackLock.unlock();

		if(fResults != null && fResults.size() > 0) {
			int rectMax = 0;
			int fMaxID = -1;
			
			// Same widest-face rule as mipsGetFeature without needFaceImage, but the score is
			// checked against faceScoreThreshold.
			for(int i=0 ; i < fResults.size() ;i++) {
				if(fResults.get(i).getScore() < faceScoreThreshold) {
					continue;
				} else if(fResults.get(i).getRect().width()< faceWidthThreshold2) {
					continue;
				} else if(fResults.get(i).getRect().width() > rectMax && fResults.get(i).getRect().width() >= faceWidthThreshold2) {
					rectMax = fResults.get(i).getRect().width();
					fMaxID = i;
				}
			}

			if(fMaxID >= 0) {
				
				mipsFaceFeature faceFeatureInfo = new mipsFaceFeature(null , fResults.get(fMaxID).getRect());
				faceFeatureInfo.mScore = fResults.get(fMaxID).getScore();
				faceFeatureInfo.ID = fResults.get(fMaxID).getId();
				faceFeatureInfo.mYaw = fResults.get(fMaxID).getYaw();
				faceFeatureInfo.mPitch = fResults.get(fMaxID).getPitch();
				faceFeatureInfo.mRoll = fResults.get(fMaxID).getRoll();
				if (needFaceImage == 0) {
					Long startTimes=System.currentTimeMillis();
					featureLock.lock();
					// Extraction passes 1 as the flag, while the track call above used trackFlag.
					float[] feature = faceProNative.verifyGetFeature_v(verifyHandle.getHandle(), 
							imageFrame, trackParam, width, height, width, fResults.get(fMaxID).getPointsArray(), fResults.get(fMaxID).getRect(), 1).getFeature();
					byte[] featureBytes = feature != null ? mipsFaceProNative.floatArrayToByteArray(feature) : null;
					featureLock.unlock();
					long endTimes=System.currentTimeMillis();
					Log.d("timedebug:","feature: "+(endTimes-startTimes));
					faceFeatureInfo.mfaceFeature = featureBytes;
				}
				return faceFeatureInfo;
			}
		}
		
		if(fResults != null)
			fResults.clear();
		return null;
	}

	@Override
	public void  mipsSetFaceMoveRitio_THRESHOLD(float value) {
		this.faceMoveRatioThreshold = value;
	}
	@Override
	public void mipsSetFaceMoveDetectRatioMode(int value) {
		this.faceMoveDetectRatioMode  = value;
	}
	@Override
	public void mipsSetFaceMoveDetectTimer(int value) {
		this.faceMoveDetectTimer = value;
	}

	
	@Override
	public mipsSdkParameters mipsGetSdkParameters()
	{
		int active =-1;
		// active is always -1. cameraType is the value mipsInit stored in livenessMode3.
		int cameraType = livenessMode3 ;
		int VIPMode=livenessEnabled;

		return new mipsSdkParameters(active, cameraType, VIPMode, this.verifyArea, this.strictMaxRoll, this.strictMaxYaw, this.strictMaxPitch, this.vipDetectFaceWidthThreshold, this.faceScoreThresholdVIP, picMaxRoll, picMaxYaw, picMaxPitch, faceWidthThreshold, verifyScoreThreshold);
	}

	public float mipsGetSimilaritySetThrehold() {
		return this.similaritySetThreshold;
	}

	/**
	 * Get face features from the face database
	 */
	@Override
	public mipsFaceFeature mipsGetFeatureFrDB(int index) {
		mipsFaceFeature featureInfo = null;
		if(faceSearchDb != null) {
			featureLock.lock();
			// The database read is done under featureLock. With no database the result is null.
			featureInfo = new mipsFaceFeature(faceSearchDb.getFeatureByUserId(index) , null);
			featureLock.unlock();
		}
		return featureInfo;
	}

	@Override
	public void mipsSetDetectorConfig(int detectcount) {
	}
	

	@Override
	public void mipsSetDetectorConfig21() {
		// Overrides the value mipsInit derives from backendType. A later mipsInit sets bufferLen
		// back to backendType, so this call has to come after init to take effect.
		bufferLen = 256 ;
	}

	@Override
	public void mipsSetDetectorConfig106() {
	}


	@Override
	public void mipsSetIDProCropFaceBorderwidth(int value) {
		this.idProCropFaceBorderwidth = value;
	}

	@Override
	public List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap image) {
		return null;
	}

	@Override
	public List<mipsFaceInfoTrack> mipsImageAttribute(byte[] data, int width, int height) {
		return null;
	}



}
