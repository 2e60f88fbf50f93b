package com.brivilin.facesdk;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.brivilin.mipsfacesdk.mipsHandleResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.FarnebackOpticalFlow;

public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase{

	private static String modelDir = "/system/smdt/idcheck_models/";


	static FaceSearchDBManager faceSearchDb = null;

	/**
	 * Slots are indexed by face index within a frame and guarded by faceLock. Every accessor
	 * ignores indexes outside 0..MAX_FACE_CNT_ONEfRAME-1.
	 */
	mipsFaceInfoTrack[] faceTracks = null;

	//when 1, the face key points are copied on every face rect update
	private int keyPointUpdate = 0;

	private ReadWriteLock faceLock = new ReentrantReadWriteLock();

	int frameCounter = 0;
	int detectCounter = 0;
	int livenessCounter = 0;
	int verifyCounter = 0;

	Lock 	featureLock		= new ReentrantLock();

	/**
	 * These three lists are indexed by priority list, 0-based. allFeatureList holds
	 * FeatureInfoItem, dbFaceGroups holds float[] features, and userIdLists holds user ids.
	 */
	List<List> allFeatureList = new ArrayList<List>();
	List<List> dbFaceGroups = new LinkedList<List>();
	List<int[]> userIdLists = new LinkedList<int[]>();

	/**
	 * Returns the first item in list desc_priority whose user id matches. Returns null when the
	 * index is out of range or nothing matches.
	 */
	private  FeatureInfoItem findFeatureInfo(int desc_id , int desc_priority){
		if(allFeatureList != null && allFeatureList.size() > 0 && allFeatureList.size() > desc_priority && desc_priority >=0) {
			int list_num = allFeatureList.get(desc_priority).size();
			for (int i = 0; i < list_num; i++) {
				if (desc_id == ((FeatureInfoItem) allFeatureList.get(desc_priority).get(i)).getFeatureUserID()) {
					return (FeatureInfoItem)allFeatureList.get(desc_priority).get(i);
				}
			}
		}
		return null;
	}

	private int updateSimilarFeature(int source_id , int source_priority , int desc_priority){

		// Priorities passed in are 1-based, so one is subtracted to index allFeatureList.
		FeatureInfoItem feature_item_source = findFeatureInfo(source_id , source_priority - 1);

		//set the new priority of source_id in the similar lists of every user similar to it
		if(feature_item_source != null) {



			//parse the similar list
			String source_userIdSimilarityList = feature_item_source.getmFeatureSimilaritySet();
			List source_userIdSimilaritySet = JSON.parseArray(source_userIdSimilarityList, UserTensorFlow.class);
			if(source_userIdSimilaritySet != null) {
				int similar_list_count = source_userIdSimilaritySet.size();

				for (int i = 0; i < similar_list_count; i++) {
					UserTensorFlow temp_up = (UserTensorFlow) source_userIdSimilaritySet.get(i);


					int temp_desc_id = temp_up.getVipId().intValue();
					int temp_desc_priority = temp_up.getPriority().intValue();
					FeatureInfoItem feature_item_temp_desc = findFeatureInfo(temp_desc_id , temp_desc_priority - 1);

					if(feature_item_temp_desc != null){
						String temp_userIdSimilarityList = feature_item_temp_desc.getmFeatureSimilaritySet();
						List temp_userIdSimilaritySet = JSON.parseArray(temp_userIdSimilarityList, UserTensorFlow.class);
						if(temp_userIdSimilaritySet != null) {
							// Only the first entry for source_id in each neighbour's list is
							// rewritten, and then that list is stored back.
							for (int j = 0; j < temp_userIdSimilaritySet.size(); j++) {
								UserTensorFlow user = (UserTensorFlow) temp_userIdSimilaritySet.get(j);
								if (source_id == user.getVipId().intValue()) {
									float temp_userIdSimilarityList1 = user.getSimilarity();
									String temp_name = user.getName();
									UserTensorFlow temp_user1 = new UserTensorFlow(source_id, temp_userIdSimilarityList1, temp_name, desc_priority);
									temp_userIdSimilaritySet.set(j, temp_user1);
									String updata_list = JSON.toJSONString(temp_userIdSimilaritySet, true);
									updateSimilaritySetInfoByUserId(temp_desc_id , temp_desc_priority - 1 , updata_list);
									break;
								}
							}
						}

					}

				}

				// Returns 1 once the source's list parses, even if no neighbour was updated.
				// Returns -1 if the source is missing or its list does not parse.
				return 1;
			}


		} else {
			Log.d("featuredbg2", "we can't find user any more , id:" + source_id + " , priority:" + source_priority);
		}

		return -1;
	}

	private int matchFeatureSets(int source_id , int source_priority , int desc_id , int desc_priority){
			// Each user first takes the other's priority (both 1-based). The items are exchanged
			// only when both lookups return an index of zero or more.
			int source_index = updatePriorityByUserId(source_id , source_priority - 1 , desc_priority);
			int desc_index = updatePriorityByUserId(desc_id , desc_priority - 1 , source_priority);

			if(source_index >= 0 && desc_index >= 0){
				return exchangeFeatureItems(source_index , source_priority - 1, desc_index , desc_priority - 1);
			}
			return -1;
	}

	private int swapFeatureItems(int source_id , int source_priority , int desc_id , int desc_priority){

		Log.e("featuredbg2", " updateSTfeaturelistAndSTuserIDlist  sourceId: " + source_id + ",sourceIndex: " + source_priority+", "+desc_id+","+desc_priority+", mSTuserID.size:" + userIdLists.size());
			if(userIdLists != null && userIdLists.size() > 0 && userIdLists.size() > desc_priority) {

				// Priorities here are direct list indexes, not 1-based. Only a swap from list 0
				// into a later list gets past this check.
				if (source_priority != 0 || desc_priority <= source_priority)
					return -1;

				int desc_index = 0;
				int source_index = 0;

				source_index = findFeatureIndex( source_id , source_priority);
				desc_index = findFeatureIndex( desc_id ,  desc_priority);

					Log.e("featuredbg2", " updateSTfeaturelistAndSTuserIDlist  indexSrc: " + source_index + ",indexDesc: " + desc_index);

				if (source_index == -1 || desc_index == -1){
					return -1;
				}

				Log.e("featuredbg2", "before  updateSTfeaturelistAndSTuserIDlist , userid source :" +source_id + ", indexSrc :" + source_index  +", userid desc:" + desc_id + "," + desc_index );
				// userIdLists and dbFaceGroups are index-aligned per priority list. The id swap
				// here and the feature swap below must stay together, or ids and features drift
				// apart.
				userIdLists.get(source_priority)[source_index] = desc_id;
				userIdLists.get(desc_priority)[desc_index] = source_id;
				Log.e("featuredbg2", "after  updateSTfeaturelistAndSTuserIDlist , userid source :" +userIdLists.get(source_priority)[source_index] + ", userid desc:" + userIdLists.get(desc_priority)[desc_index] );

				float[] temp_feature_source = (float[]) (dbFaceGroups.get(source_priority).get(source_index));
				float[] temp_feature_desc = (float[]) (dbFaceGroups.get(desc_priority).get(desc_index));
				dbFaceGroups.get(source_priority).set(source_index, temp_feature_desc);
				dbFaceGroups.get(desc_priority).set(desc_index, temp_feature_source);

			}

		return -1;
	}


	static mipsFaceProNative faceProNative = null;

	int trackParam2 = 3;
	private FarnebackOpticalFlow opticalFlow ;

	private mipsHandleResult trackHandle;


	int detectFaceIndex ;


	mipsHandleResult attributeHandle;

	private int initAttributeModel(){
		attributeHandle = faceProNative.createAttribute(modelDir+"M_Attribute_Classify_2.8.2_v1.model" , 0);
		// A handle of 0 means the native side could not create the model, which is reported as -1.
		if(attributeHandle.getHandle() == 0){
			return -1;
		}
		return 0;
	}

	private int initTracker(){

		int temp_track_backend_type = backendType;

		// The tracker uses the configured backendType, while the attribute model is always created
		// with 0.
		trackHandle = faceProNative.createTracker(modelDir +  "M_Video_Detect_Alignment_Track_2.9.11.model", temp_track_backend_type);
		if(trackHandle.getHandle() == 0){
			return -1;
		}
		return 0;
	}

	/**
	 * An index outside 0..MAX_FACE_CNT_ONEfRAME-1 is ignored. Otherwise any track already in the
	 * slot is replaced.
	 */
	private void createFaceTrack(int faceIndex , int trackId){
		faceLock.writeLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
			faceTracks[faceIndex] = new mipsFaceInfoTrack(trackId , -1 , 0.0F);
		faceLock.writeLock().unlock();
	}

	/**
	 * A result of -1 means the index is out of range or the slot is empty.
	 */
	private int getVipFlag(int faceIndex){
		int vipFlag = -1;
		faceLock.readLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
			if(faceTracks[faceIndex] != null){
				vipFlag = faceTracks[faceIndex].flgSetVIP;
			}
		}

		faceLock.readLock().unlock();
		return vipFlag;
	}

	//set the new priority of userId in the similar lists stored in the database
	private int updateSimilarFeatureInDb(int userId , int priority_new){
		// featureLock covers only each database call. The parsing and rebuilding of the lists run
		// outside it.
		featureLock.lock();
		FeatureInfoItem feature_item_source = faceSearchDb.getFeatureInfoByUserId(userId);
		featureLock.unlock();
		if(feature_item_source != null) {
			List source_userIdSimilaritySet = JSON.parseArray(feature_item_source.getmFeatureSimilaritySet(), UserTensorFlow.class);
			if(source_userIdSimilaritySet != null) {
				for (int i = 0; i < source_userIdSimilaritySet.size(); i++) {
					UserTensorFlow temp_up = (UserTensorFlow) source_userIdSimilaritySet.get(i);
					featureLock.lock();
					FeatureInfoItem feature_item_temp_desc = faceSearchDb.getFeatureInfoByUserId(temp_up.getVipId());
					featureLock.unlock();
					if(feature_item_temp_desc != null){
						List temp_userIdSimilaritySet = JSON.parseArray(feature_item_temp_desc.getmFeatureSimilaritySet(),
								UserTensorFlow.class);
						if(temp_userIdSimilaritySet != null) {
							// Unlike updateSimilarFeature, this replaces every matching entry, not
							// only the first.
							for (int j = 0; j < temp_userIdSimilaritySet.size(); j++) {
								UserTensorFlow user = (UserTensorFlow) temp_userIdSimilaritySet.get(j);
								if (userId == user.getVipId().intValue()) {
									float temp_similarity = user.getSimilarity();
									String temp_name = user.getName();
									temp_userIdSimilaritySet.remove(j);
									temp_userIdSimilaritySet.add(j, new UserTensorFlow(userId, temp_similarity, temp_name, priority_new));
									featureLock.lock();
									int updateResult = faceSearchDb.updateSimilaritySetInfo(temp_up.getVipId(),
											JSON.toJSONString(temp_userIdSimilaritySet, true));
									featureLock.unlock();
									Log.d("featuredbg", "updateResult:" + updateResult);
								}
							}
						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Returns -2 for an index outside the array and -1 for an empty slot. The read lock is
	 * released on both branches.
	 */
	private int getFaceIdxDb(int faceIndex){
		int id = -1;
		faceLock.readLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
			if(faceTracks[faceIndex] != null){
				id = faceTracks[faceIndex].FaceIdxDB;
			}
			faceLock.readLock().unlock();
		}else {
			id = -2;
			faceLock.readLock().unlock();
		}

		return id;
	}

	private int updateFaceRect(int faceIndex , mipsDetectResult detectResult){
		int result = -1;
		faceLock.writeLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

			if (faceTracks[faceIndex] != null) {
				// The previous rect is copied out before the new one is written, so
				// faceRectLastFrame holds the prior frame's rect.
				faceTracks[faceIndex].faceRectLastFrame.top = faceTracks[faceIndex].faceRect.top;
				faceTracks[faceIndex].faceRectLastFrame.bottom = faceTracks[faceIndex].faceRect.bottom;
				faceTracks[faceIndex].faceRectLastFrame.left = faceTracks[faceIndex].faceRect.left;
				faceTracks[faceIndex].faceRectLastFrame.right = faceTracks[faceIndex].faceRect.right;


				faceTracks[faceIndex].faceRect.top = detectResult.getRect().top;
				faceTracks[faceIndex].faceRect.bottom = detectResult.getRect().bottom;
				faceTracks[faceIndex].faceRect.left = detectResult.getRect().left;
				faceTracks[faceIndex].faceRect.right = detectResult.getRect().right;

				faceTracks[faceIndex].mfaceScore = detectResult.getScore();
				faceTracks[faceIndex].mYaw = detectResult.getYaw();
				faceTracks[faceIndex].mPitch = detectResult.getPitch();
				faceTracks[faceIndex].mRoll = detectResult.getRoll();

				// refreshFaceState runs under the write lock, after the new rect, score and angles
				// are in place.
				refreshFaceState(faceIndex);
				if (keyPointUpdate == 1)
					setFacePoints(faceIndex, detectResult);
				result = 0;
			} else {
				Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
			}

		}

		faceLock.writeLock().unlock();
		return result;
	}

	private int setLivenessTimeDebug(int faceIndex , Long time){
		int result = -1;
		faceLock.writeLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
			if(faceTracks[faceIndex] != null) {
				faceTracks[faceIndex].LivenessTimeDebugDetect = time;
				result = 0;
			} else {
				Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+faceIndex+"]: null");
			}
		}
		faceLock.writeLock().unlock();
		return result;
	}



	private int setFaceFeature2(int faceIndex , mipsFaceFeature faceFeature){
		int result = -1;

		faceLock.writeLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
			if(faceTracks[faceIndex] != null) {
				// Both flags are raised even when faceFeature is null; in that case the stored
				// feature is kept.
				faceTracks[faceIndex].flgIDProChanged = 1;
				faceTracks[faceIndex].flgSetIDPro = 1;
				if(faceFeature != null)
					faceTracks[faceIndex].mfaceFeature =faceFeature;
				result = 0;
			} else {
				Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+faceIndex+"]: null");
			}
		}
		faceLock.writeLock().unlock();
		return result;
	}

	private void setVipSearchResult(int faceIndex ,
									int flgSetVIP,
									int faceIdxDB,
									int faceTrackId, float faceFeatureSimilarity,
									long vipSearchTimeDebug,
									String name, int serchFaceCount, String similaritySet, int topOneId){
		faceLock.writeLock().lock();
			if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
				if(faceTracks[faceIndex] != null) {
					// The track id is compared because the slot may have been given to another
					// face while the search ran. A result whose id no longer matches is dropped
					// instead of being written onto the new face.
					if(faceTrackId != faceTracks[faceIndex].FaceTRrackID)
						Log.i("mipsFaceTrackLivenessV2", "[setflgSetVIP]face not exist"+ "trackID: "+faceTrackId+"FaceTRrackID: "+faceTracks[faceIndex].FaceTRrackID);
					else {
						faceTracks[faceIndex].flgSetVIP = flgSetVIP;
						faceTracks[faceIndex].FaceIdxDB = faceIdxDB;
						faceTracks[faceIndex].flgVerifyChanged = 1;
						faceTracks[faceIndex].mfaceSimilarity = faceFeatureSimilarity;
						// The search time adds up over repeated searches instead of being
						// replaced.
						faceTracks[faceIndex].mVipSearchTimeDebug += vipSearchTimeDebug;
						
						faceTracks[faceIndex].name = name;
						faceTracks[faceIndex].serchFaceCount = serchFaceCount;
						faceTracks[faceIndex].similaritySet = similaritySet;
						faceTracks[faceIndex].topOneId = topOneId;
					}
				}
			}

		faceLock.writeLock().unlock();
	}

	private void setFaceBitmapRGB(int faceIndex , Bitmap mBitmapFaceRGB){
		faceLock.writeLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
			if(faceTracks[faceIndex] == null) {
				Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+faceIndex+"]: null");
			} else {
				faceTracks[faceIndex].mBitmapFaceRGB = mBitmapFaceRGB;
			}
		}
		faceLock.writeLock().unlock();
	}

	/**
	 * Appends one line to the named file, creating its folder first. Returns 1 on success and -1
	 * if the folder cannot be made or writing fails.
	 */
	private int appendFreezeLog(String facename, String fps) {
		int state = 1;
		String path = Environment.getExternalStorageDirectory().getPath() + "/FreezeTest/" + facename;
		try {
			File freezelog = new File(path);
			if (!freezelog.exists()) {
				File parentFile = freezelog.getParentFile();
				// The empty branch is taken when there is no parent, when it exists, or when it
				// was just created. Only a failed mkdirs returns early.
				if (parentFile == null
						|| parentFile.exists()
						|| parentFile.mkdirs()) {
				} else {
					state = -1;
					return state;
				}
			}
			OutputStream fos = new FileOutputStream(path, true);
			fos.write(fps.getBytes());
			fos.write("\r\n".getBytes());
			fos.close();

		} catch (IOException e) {
			state = -1;
			e.printStackTrace();
		}

		return state;
	}

	final CountDownLatch initLatch = new CountDownLatch(1);

	private Mat computeGrayHistogram(Bitmap b0){
		Mat srcArr = new Mat();
		Mat tmp0 = new Mat();
		Mat tmp1 = new Mat();
		Mat histArr = new Mat();
		Mat hist = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		MatOfFloat ranges2 = new MatOfFloat(0f, 256f);
		Mat dstArrH_NEW = new Mat();


		Utils.bitmapToMat(b0, tmp0);
		Imgproc.cvtColor(tmp0 , srcArr , Imgproc.COLOR_RGB2GRAY);


		// histArr is only the mask argument of calcHist. Left empty, it lets every pixel count.
		MatOfFloat matOfFloat = new MatOfFloat(0f, 255f);
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(0);
		//the histogram is taken from channel 0 of the RGBA image, not from the gray image
		Imgproc.calcHist(Arrays.asList(tmp0), channels, histArr, hist, histSize, matOfFloat);
		// NORM_MINMAX stretches the bins so the fullest becomes 255 and the emptiest 0. ranges is
		// reused as the output, so its initial values are discarded. The transpose returns a 1x256
		// row.
		Core.normalize(hist, ranges, 0f,  255, Core.NORM_MINMAX);
		return ranges.t();
	}

	private Mat computeSobelHistogram(Mat src){

		Mat histArr = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		MatOfFloat ranges2 = new MatOfFloat(0f, 256f);
		Mat hist = new Mat();
		Mat tmp2 = new Mat();


		Mat dstArrH = new Mat();


		Mat dstArrH_NEW = new Mat();

		// src is changed in place, so the caller's Mat is left equalized and 8-bit.
		src.convertTo(src , CvType.CV_8UC1);
		Imgproc.equalizeHist(src , src);

		// The Laplacian output is kept signed 16-bit so negative responses survive. The absdiff
		// against zeros below then turns them into magnitudes.
		Imgproc.Laplacian(src , dstArrH_NEW , CvType.CV_16S);

		Mat matLog_abs = Mat.zeros(dstArrH_NEW.size(), CvType.CV_16SC1);
		Mat matLog = Mat.zeros(dstArrH_NEW.size(), CvType.CV_16SC1);
		Log.i("mipsFaceTrackLivenessV2", "isColorPaper: cols:"+dstArrH_NEW.cols()+" rows:"+dstArrH_NEW.rows()+" type:"+dstArrH_NEW.type()+" ");
		Core.absdiff(dstArrH_NEW , matLog_abs  , matLog);
		matLog.convertTo(matLog , CvType.CV_16UC1);
		Log.i("mipsFaceTrackLivenessV2", "isColorPaper: matSobel cols:"+matLog.cols()+" rows:"+matLog.rows()+" type:"+matLog.type()+" ");

		MatOfFloat matOfFloat = new MatOfFloat(0f, 256f);
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(0);
		// Only values 0 to 255 fall into the 256 bins. A magnitude such as 300 lies outside the
		// range and is not counted.
		Imgproc.calcHist(Arrays.asList(matLog), channels, histArr, hist, histSize, matOfFloat);
		Core.normalize(hist, ranges, 0f,  255, Core.NORM_MINMAX);



		Mat result = ranges.t();
		Log.i("mipsFaceTrackLivenessV2", "isColorPaper: mMatTmp1 cols:"+result.cols()+" rows:"+result.rows()+" type:"+result.type()+" ");

		return result;
	}

	private Mat computeDftHistogram(Mat src){

		Mat histArr = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		MatOfFloat ranges2 = new MatOfFloat(0f, 256f);
		Mat hist = new Mat();
		Mat tmp2 = new Mat();


		Mat dstArrH = new Mat();


		Mat dstArrH_NEW = new Mat();

		// equalizeHist needs an 8-bit single-channel src. src is then overwritten by its float
		// copy, so the caller's Mat changes type.
		Imgproc.equalizeHist(src , src);

		src.convertTo(src , CvType.CV_32FC1);
		MatOfFloat imgDFT = new MatOfFloat();
		Core.dft(src , imgDFT);

		Mat matLog_abs = Mat.zeros(imgDFT.size(), CvType.CV_32FC1);
		Mat matLog = Mat.zeros(imgDFT.size(), CvType.CV_32FC1);

		Core.absdiff(imgDFT , matLog_abs  , matLog);

		//20 * log of the spectrum magnitude
		MatOfFloat matLog1 = new MatOfFloat();
		// Core.log is the natural log. For example, a magnitude of 100 gives ln 100 ≈ 4.6, and
		// times 20 that is about 92.
		Core.log(matLog , matLog1);
		MatOfDouble m_alpha = new MatOfDouble(20);

		float[] matLogByte_test0 = new float[matLog1.rows()*matLog1.cols()];
		matLog1.get(0,0,matLogByte_test0);

		Mat matLog2 = matLog1.mul(m_alpha);

		float[] matLogByte_test1 = new float[matLog2.rows()*matLog2.cols()];
		matLog2.get(0,0,matLogByte_test1);

		// The conversion to 8-bit saturates. Anything above 255, that is a magnitude above about
		// e^12.75 ≈ 3.4e5, lands in bin 255, and negatives land in bin 0.
		matLog2.convertTo(matLog2 , CvType.CV_8UC1);

		byte[] matLogByte = new byte[matLog2.rows()*matLog2.cols()];
		matLog2.get(0,0,matLogByte);


		MatOfFloat matOfFloat = new MatOfFloat(0f, 256f);
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(0);
		Imgproc.calcHist(Arrays.asList(matLog2), channels, histArr, hist, histSize, matOfFloat);
		Core.normalize(hist, ranges, 0f,  255, Core.NORM_MINMAX);



		Mat result = ranges.t();
		Log.i("mipsFaceTrackLivenessV2", "isColorPaper: mMatTmp1 cols:"+result.cols()+" rows:"+result.rows()+" type:"+result.type()+" ");

		return result;
	}

	private Mat computeChannelHistogram(Bitmap b0){//HSV, channel 1
		Mat srcArr = new Mat();
		Mat tmp0 = new Mat();
		Mat tmp1 = new Mat();
		Mat histArr = new Mat();
		Mat hist = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		MatOfFloat ranges2 = new MatOfFloat(0f, 256f);
		Mat dstArrH = new Mat();

		Mat dstArrH_NEW = new Mat();
		Utils.bitmapToMat(b0, tmp0);
		Imgproc.cvtColor(tmp0 , srcArr , Imgproc.COLOR_RGB2HSV);
		MatOfFloat matOfFloat = new MatOfFloat(0f, 255f);
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(1);
		// Channel 1 of HSV is saturation.
		Imgproc.calcHist(Arrays.asList(srcArr), channels, histArr, hist, histSize, matOfFloat);
		Core.normalize(hist, ranges, 0f,  255, Core.NORM_MINMAX);
		return ranges.t();
	}

	private Mat computeHistogram(Bitmap b0) {
		Mat srcArr = new Mat();
		Mat tmp0 = new Mat();
		Mat tmp1 = new Mat();
		Mat histArr = new Mat();
		Mat hist = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		MatOfFloat ranges2 = new MatOfFloat(0f, 256f);
		Mat dstArrH_NEW = new Mat();

		Utils.bitmapToMat(b0, tmp0);
		Imgproc.cvtColor(tmp0 , srcArr , Imgproc.COLOR_RGB2HSV);
		MatOfFloat matOfFloat = new MatOfFloat(0f, 255f);
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(0);

		// For 8-bit images OpenCV stores hue as 0 to 179, so bins 180 to 255 stay empty.
		Imgproc.calcHist(Arrays.asList(srcArr), channels, histArr, hist, histSize, matOfFloat);
		Core.normalize(hist, ranges, 0f,  255, Core.NORM_MINMAX);
		return ranges.t();
	}



	private int backendType;

}
