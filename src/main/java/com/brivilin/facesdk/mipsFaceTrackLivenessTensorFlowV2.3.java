package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import com.brivilin.deviceauth.Auth;
import com.brivilin.mipsfacesdk.mipsAttributeResult;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsFaceProNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;

public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase {
    private static final String TAG = "mipsFaceTrackLivenessV2";
    private int trackState;
    int trackLevel = 3;
    mipsFaceInfoTrack[] faceTracks = null;
    /**
     * Guards faceTracks: setters take the write lock and getFaceMask takes the read lock.
     */
    private ReadWriteLock faceLock = new ReentrantReadWriteLock();
    // 人脸质量阈值
    private float verifyScoreThreshold = 0.7F;
    private int faceWidthThreshold = 90;
    private float picMaxYaw = 15.0F;
    private float picMaxPitch = 15.0F;
    private float picMaxRoll = 15.0F;
    private int maxImageWidth = 4096;
    private int maxImageHeight = 2688;
    int frameCounter = 0;
    int auxBufferHeight = 0;
    /**
     * Scores at or above this value are treated as live.
     */
    float livenessThreshold = 0.8f;    //活体阈值
    private float livenessScore = 0;   //活体分数

    List<List> dbFaceGroups = new LinkedList<>(); //特征数据数组
    List<int[]> userIdLists = new LinkedList<>(); //每组userID列表

    int group0Capacity = 20000;
    private int frequentQueryLimit = 12000;
    int frequentQueryCap = 3000;
    int group5Capacity = 3000;       //低频组每组容量
    int bufferLen;
    private int livenessEnabled;
    int cachedWidth;

    /**
     * 从assets目录中复制单个文件到外部存储的sensetime目录
     *
     * @param context 用于访问assets的Context
     * @param assetPathSource  assets中的源资源路径
     * @return String  目标文件路径, 如果失败返回 null
     * */
    private String copyAssetToSdcard(Context context, String assetPathSource) {
        // Any existing file at the target path is deleted first; null is returned if that delete
        // fails or the parent folders cannot be created.
        String path = android.os.Environment.getExternalStorageDirectory().getPath() + "/sensetime/" + assetPathSource;
        try {
            File fpath = new File(path);
            if (fpath.exists()) {
                boolean res = fpath.delete();
                if (!res) {
                    return null;
                }
            } else {
                // path 是文件
                File dir = fpath.getParentFile();
                if (dir != null) {
                    if (! dir.exists()) {
                        boolean res = dir.mkdirs();
                        if (!res) {
                            return null;
                        }
                    }
                }
            }
            //将assets中的数据复制到内存流
            InputStream fin = context.getApplicationContext().getAssets().open(assetPathSource);
            OutputStream out = new FileOutputStream(path);
            int size = 1024;
            byte[] buffer = new byte[size];
            int radSize = 0;
            while ((radSize = fin.read(buffer)) > 0) {
                out.write(buffer, 0, radSize);
            }
          fin.close();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
        return path;
    }

    /**
     * Works in place on the caller's Mat: facePic is converted to 8-bit and histogram-equalized
     * before the Sobel passes, so the caller sees the altered image afterwards.
     */
    private Mat computeEdgeHistogram(Mat facePic){

        Mat resGrayHist = new Mat();
        Mat matTmp = new Mat();
        Mat mask = new Mat();
        Mat mMatTmp1;
        MatOfFloat range1 = new MatOfFloat(0 ,256);
        MatOfFloat range = new MatOfFloat(0, 256);
        Mat matGray = new Mat();
        Mat matSobel, matSobelX, matSobelY;
        matSobel = new Mat();
        matSobelX = new Mat();
        matSobelY = new Mat();

        facePic.convertTo(facePic, CvType.CV_8U);
        Imgproc.equalizeHist(facePic, facePic);
        // Gradients are taken as 16-bit signed so negative edges survive; an 8-bit unsigned output
        // would clip them to zero.
        Imgproc.Sobel(facePic, matSobelX, CvType.CV_16S, 1, 0);
        Imgproc.Sobel(facePic, matSobelY, CvType.CV_16S, 0, 1);

        //各取绝对值后相加
        short[] sobelx_abs = new short[(int) (matSobelX.rows() * matSobelX.cols())];
        short[] sobely_abs = new short[(int) (matSobelY.rows() * matSobelY.cols())];
        matSobelX.get(0,0, sobelx_abs);
        matSobelY.get(0,0, sobely_abs);
        Mat refMatSobelX = Mat.zeros(matSobelX.size(), CvType.CV_16S);
        Mat matSobelXAbs = Mat.zeros(matSobelX.size(), CvType.CV_16S);
        Log.i(TAG, "isColorPaper: cols:" + matSobelX.cols() + " rows:" + matSobelX.rows() + " type:" + matSobelX.type() + " " + "");

        // The absolute difference against an all-zero matrix gives each gradient's magnitude.
        Core.absdiff(matSobelX, refMatSobelX, matSobelXAbs);
        Mat matSobelYAbs = Mat.zeros(matSobelY.size(), CvType.CV_16S);
        Core.absdiff(matSobelY, refMatSobelX, matSobelYAbs);

        // Averaging the two magnitudes with weights 0.5 keeps, for example, |gx| = 100 and |gy| =
        // 60 at 80 instead of 160.
        Core.addWeighted(matSobelXAbs, 0.5, matSobelYAbs, 0.5, 0, matSobel);
        matSobel.convertTo(matSobel, CvType.CV_16U);
        Log.i(TAG, "isColorPaper: matSobel cols:" + matSobel.cols() + " rows:" + matSobel.rows()+ " type:" + matSobel.type() + " " + "");

        // 计算直方图
        MatOfFloat ranges = new MatOfFloat(0f, 256f);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt chanels = new MatOfInt(0);
        // One channel with 256 bins over [0, 256): values of 256 or more fall outside every bin
        // and are not counted, and the empty mask means the whole image.
        Imgproc.calcHist(Arrays.asList(matSobel),  //src
                chanels,  // channel dim
                mask,   // mask
                resGrayHist,   //hist
                histSize,   //  hist size
                ranges); // ranges

        // 归一化
        Core.normalize(resGrayHist, range1, 0 ,255, Core.NORM_MINMAX);

        // 转置
        mMatTmp1 = range1.t();
        Log.i(TAG, "isColorPaper: mMatTmp1 cols:" + mMatTmp1.cols() + " rows:" + mMatTmp1.rows()+ " type:" + mMatTmp1.type() + " " + "");
        float[] mResBuff = new float[ (mMatTmp1.rows() * mMatTmp1.cols()) ];
        mMatTmp1.get(0, 0, mResBuff);
        for(int i = 0; i < mResBuff.length ; i++){
            Log.i(TAG, "isColorPaper: " + i + ":" + mResBuff[i]);
        }

        return mMatTmp1;
    }

    /**
     * vip识别，但不修改睁眼闭眼标志位
     */
    private void setVipFaceInfo(int idx, int flgSetVIP, int FaceIdxDB, int mFaceTrackIdIdxDB, float mfaceSimilarity) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                // The slot may have been taken by another face since the search started; writing
                // only when the track ID still matches keeps results on the face they were
                // computed for.
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    faceTracks[idx].flgSetVIP = flgSetVIP;
                    faceTracks[idx].FaceIdxDB = FaceIdxDB;
                    faceTracks[idx].flgVerifyChanged = 1;
                    faceTracks[idx].mfaceSimilarity = mfaceSimilarity;
                }
            }

        }
        faceLock.writeLock().unlock();
    }

    final void setVipFaceInfoWithTime(int idx, int flgSetVIP, int FaceIdxDB, int mFaceTrackIdIdxDB, float mfaceSimilarity, long vipSearchTimeDebug) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    faceTracks[idx].flgSetVIP = flgSetVIP;
                    faceTracks[idx].FaceIdxDB = FaceIdxDB;
                    faceTracks[idx].flgVerifyChanged = 1;
                    faceTracks[idx].mfaceSimilarity = mfaceSimilarity;
                    // The search time accumulates across calls rather than being replaced.
                    faceTracks[idx].mVipSearchTimeDebug += vipSearchTimeDebug;
                }
            }

        }
        faceLock.writeLock().unlock();
    }

    private void setFaceSearchInfo(int idx, int flgSetVIP, int FaceIdxDB, int mFaceTrackIdIdxDB, float mfaceSimilarity, long vipSearchTimeDebug, String name, int serchFaceCount, String str) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    faceTracks[idx].flgSetVIP = flgSetVIP;
                    faceTracks[idx].FaceIdxDB = FaceIdxDB;
                    faceTracks[idx].flgVerifyChanged = 1;
                    faceTracks[idx].mfaceSimilarity = mfaceSimilarity;
                    faceTracks[idx].mVipSearchTimeDebug += vipSearchTimeDebug;
                    faceTracks[idx].name = name;
                    faceTracks[idx].serchFaceCount = serchFaceCount;
                    faceTracks[idx].similaritySet = str;
                }
            }

        }
        faceLock.writeLock().unlock();
    }

    final void setFaceSearchInfoWithMirror(int idx, int flgSetVIP, int FaceIdxDB,
                                           int mFaceTrackIdIdxDB,
                                           float mfaceSimilarity,
                                           long vipSearchTimeDebug,
                                           String name, int serchFaceCount,
                                           String str, int flgMirror) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    // 上一帧的数据
                    faceTracks[idx].flgMirror = flgMirror;
                    // The previous frame's database index and similarity are saved before this
                    // frame's values overwrite them below, so this order must be kept.
                    faceTracks[idx].mDebugFaceIdxDB = faceTracks[idx].FaceIdxDB;
                    faceTracks[idx].mDebugFaceSimilarity = faceTracks[idx].mfaceSimilarity;
                    // 这一帧的数据
                    faceTracks[idx].flgSetVIP = flgSetVIP;
                    faceTracks[idx].FaceIdxDB = FaceIdxDB;
                    faceTracks[idx].flgVerifyChanged = 1;
                    faceTracks[idx].mfaceSimilarity = mfaceSimilarity;
                    faceTracks[idx].mVipSearchTimeDebug += vipSearchTimeDebug;
                    faceTracks[idx].name = name;
                    faceTracks[idx].serchFaceCount = serchFaceCount;
                    faceTracks[idx].similaritySet = str;


                    // 镜像得分是否大于原始帧得分
                    if(flgMirror == 1) {
                        faceTracks[idx].mDebugMirrorTopOneFaceId = FaceIdxDB;
                        faceTracks[idx].mDebugMirrorTopOneFaceSimilarity = mfaceSimilarity;
                    } else {
                        if(faceTracks[idx].mDebugFaceSimilarity < mfaceSimilarity) {
                            faceTracks[idx].mDebugFaceSimilarity = mfaceSimilarity;
                            faceTracks[idx].mDebugFaceIdxDB = FaceIdxDB;
                        }
                    }

                }
            }

        }
        faceLock.writeLock().unlock();
    }

    final void setFaceSearchInfoWithTopOne(int idx, int flgSetVIP, int FaceIdxDB,
                                           int mFaceTrackIdIdxDB,
                                           float mfaceSimilarity,
                                           long vipSearchTimeDebug,
                                           String name, int serchFaceCount,
                                           String str, int topOneModel, int flgMirror) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    // 上一帧的数据
                    faceTracks[idx].flgMirror = 0;
                    // The previous topOneId is captured before topOneModel replaces it further
                    // down.
                    faceTracks[idx].mDebugFaceIdxDB = faceTracks[idx].topOneId;
                    faceTracks[idx].mDebugFaceSimilarity = faceTracks[idx].mfaceSimilarity;
                    // 这一帧的数据
                    faceTracks[idx].flgSetVIP = flgSetVIP;
                    faceTracks[idx].FaceIdxDB = FaceIdxDB;
                    faceTracks[idx].flgVerifyChanged = 1;
                    faceTracks[idx].mfaceSimilarity = mfaceSimilarity;
                    faceTracks[idx].mVipSearchTimeDebug += vipSearchTimeDebug;
                    faceTracks[idx].name = name;
                    faceTracks[idx].serchFaceCount = serchFaceCount;
                    faceTracks[idx].similaritySet = str;
                    faceTracks[idx].topOneId = topOneModel;

                    // 镜像得分是否大于原始帧得分
                    if(flgMirror == 1) {
                        faceTracks[idx].mDebugMirrorTopOneFaceId = topOneModel;
                        faceTracks[idx].mDebugMirrorTopOneFaceSimilarity = mfaceSimilarity;
                    } else {
                        if(faceTracks[idx].mDebugFaceSimilarity < mfaceSimilarity) {
                            faceTracks[idx].mDebugFaceSimilarity = mfaceSimilarity;
                            faceTracks[idx].mDebugFaceIdxDB = topOneModel;
                        }
                    }

                }
            }

        }
        faceLock.writeLock().unlock();
    }

    /**
     * 设置属性值
     */
    private void setFaceAttributes(int idx, int flgSetAttr, int mFaceTrackIdIdxDB, mipsAttributeResult attrRes, long faceattrTimeDebug) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    // attrRes is only read once the track ID matches, so a null result is
                    // tolerated only when the write is skipped.
                    faceTracks[idx].age = attrRes.getAge();
                    faceTracks[idx].isMale = attrRes.isMale();
                    faceTracks[idx].isEyeGlass = attrRes.getEyeGlassScore();
                    faceTracks[idx].isSunGlass = attrRes.getSunGlassScore();
                    faceTracks[idx].isMask = attrRes.getMaskScore();
                    faceTracks[idx].race = attrRes.getRace();
                    faceTracks[idx].isCalm = attrRes.getCalmScore();
                    faceTracks[idx].isHappy = attrRes.getHappyScore();
                    faceTracks[idx].isSad = attrRes.getSadScore();
                    faceTracks[idx].isSuprised = attrRes.getSurprisedScore();
                    faceTracks[idx].isAngry = attrRes.getAngryScore();
                    faceTracks[idx].isBeard = attrRes.getBeardScore();
                    faceTracks[idx].isScared = attrRes.getZangjiangScore();
                    faceTracks[idx].faceattrTimeDebug = faceattrTimeDebug;
                    faceTracks[idx].flgSetAttr = flgSetAttr;
                    // The changed flag marks fresh attributes for whoever reads this slot.
                    faceTracks[idx].flgAttrChanged = 1;
                    Log.d("searchFace:", "ID:" + faceTracks[idx].FaceTRrackID + ",flgSetAttr:" + faceTracks[idx].flgSetAttr+",isMask:"+faceTracks[idx].isMask);
                }
            }
        }
        faceLock.writeLock().unlock();
    }

    /**
     * 设置红外图bitmap值
     */
    private void setFaceIrBitmap(int idx, Bitmap mBitmapFaceIR) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + idx + "]: null");
            } else {
                // The bitmap reference is stored as given; unlike the other setters, no track-ID
                // check is made.
                faceTracks[idx].mBitmapFaceIR = mBitmapFaceIR;
            }
        }
        faceLock.writeLock().unlock();
    }


    //将当前的人脸质量阈值写入校验信息
    private void applyVerifyThresholds(mipsFaceVerifyInfo fvinfo) {
        // A null info object is ignored.
        if (fvinfo != null) {
            fvinfo.PIC_FACE_WIDTH_THRESHOLD = faceWidthThreshold;
            fvinfo.PIC_SCORE_THRESHOLD = verifyScoreThreshold;
            fvinfo.PIC_ROLL_THRESHOLD = picMaxRoll;
            fvinfo.PIC_YAW_THRESHOLD = picMaxYaw;
            fvinfo.PIC_PITCH_THRESHOLD = picMaxPitch;
            fvinfo.PIC_RESOLUTION_X_THRESHOLD = maxImageWidth;
            fvinfo.PIC_RESOLUTION_Y_THRESHOLD = maxImageHeight;
        }
    }

    private void copyFile(String sourceDir, String targetDir) {
        try {
            File source = new File(sourceDir);
            // A missing source is silently skipped, and copy errors are only printed.
            if (source.exists()) {
                InputStream input = new FileInputStream(sourceDir);
                FileOutputStream output = new FileOutputStream(targetDir);
                byte[] data = new byte[1444];
                int len = 0;
                while ((len = (input.read(data))) != -1) {
                    output.write(data, 0, len);
                }
                input.close();
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载特征数据, 按组容量分组
     *
     * @param featureList 特征列表
     * @param ser 查询频率类别 (1, 2, 3)
     */
    private void loadFeatureList(List<FeatureInfoItem> featureList, int ser) {
        int count = 0;
        int calculateNum = 0;

        if (featureList.size() > 0) {
            if (ser == 1) {

                // An oversized list is only logged; every entry is still loaded.
                if (featureList.size() > group0Capacity) {
                    Log.e("yunboa", "MOST FREQUENTLY QUERY USER COUNT is out of range(0~5000):" + featureList.size());
                }
                calculateNum = group0Capacity;
            } else if (ser == 2) {
                if (featureList.size() > frequentQueryLimit) {
                    Log.e("yunboa", "FREQUENTLY QUERY USER COUNT is out of range(0~12000):" + featureList.size());
                }
                calculateNum = frequentQueryCap;
            } else if (ser == 3) {
                if (featureList.size() > group5Capacity) {
                    Log.e("yunboa", "LEAST FREQUENTLY QUERY USER COUNT is out of range(0~3000):" + featureList.size());
                }
                calculateNum = group5Capacity;
            }


            List<float[]> group;
            int[] userIdList = null;
            // Splits the list into chunks of calculateNum, with the remainder last: 7000 entries
            // with ser 2 (capacity 3000) give groups of 3000, 3000 and 1000.
            while (count < featureList.size()) {
                if (featureList.size() - count > calculateNum) {
                    group = new LinkedList<>();
                    userIdList = new int[calculateNum];
                } else {
                    group = new LinkedList<>();
                    userIdList = new int[(featureList.size() - count)];

                }
                for (int i = 0; i < userIdList.length; i++) {

                    group.add(mipsFaceProNative.byteArrayToFloatArray(featureList.get(count).getFeature()));

                    userIdList[i] = featureList.get(count).getFeatureUserID();
                    count++;
                }
                dbFaceGroups.add(group);
                userIdLists.add(userIdList);
            }

            for (int i = 0; i < dbFaceGroups.size(); i++) {
                Log.i("yunboa", "refreshSTFeatureList2 mSTfeaturelist.size() :" + dbFaceGroups.size() + " ,i :" + i + " , user count: " + dbFaceGroups.get(i).size());
            }

        }
    }

    /**
     * 按照userId由大到小排序数据
     *
     * @param userId 用户ID数组
     * @param names 与userId一一对应的名字数组
     */
    private static void sortByUserId(final int[] userId, String[] names) {
        // Bubble sort, descending by user ID; names are swapped in step so each name stays with
        // its ID, so names must be at least as long as userId. Equal IDs keep their order.
        for (int i = 0; i < userId.length - 1; i++) {
            for (int j = 0; j < userId.length - i - 1; j++) {
                if (userId[j + 1] > userId[j]) {
                    int tmpi = userId[j];
                    userId[j] = userId[j + 1];
                    userId[j + 1] = tmpi;

                    String tmpn = names[j];
                    names[j] = names[j + 1];
                    names[j + 1] = tmpn;
                }
            }
        }
    }

    private boolean isRectOverlap(Rect r1, Rect r2) {
        // With liveness disabled this always reports no overlap, whatever the rectangles.
        if (livenessEnabled == 0) {
            return false;
        }
        if (r2 == null) return false;
        if (r1 == null) return false;
        // Overlap is judged by one rectangle holding a top-left or bottom-right corner of the
        // other. Rect.contains includes the left and top edges but excludes the right and bottom
        // ones, so a corner lying exactly on the right or bottom edge does not count.
        return r1.contains(r2.left, r2.top)
                || r1.contains(r2.right, r2.bottom)
                || r2.contains(r1.left, r1.top)
                || r2.contains(r1.right, r1.bottom);
    }

    //按设置的阈值进行清晰度判断
    private boolean checkFaceQuality(mipsDetectResult result) {
        String errorToast = "";
        // Only the first failing check is logged. Width must be at least the threshold; roll, yaw
        // and pitch are compared by magnitude, so a yaw of -16 fails against 15.
        if (result.getRect().width() < faceWidthThreshold) {
            errorToast = "face width error , width :" + result.getRect().width() + " , threshold: " + faceWidthThreshold;
        } else if (result.getScore() < verifyScoreThreshold) {
            errorToast = "face score error , score :" + result.getScore() + " , threshold: " + verifyScoreThreshold;
        } else if (Math.abs(result.getRoll()) > picMaxRoll) {
            errorToast = "face Roll rect error , value :" + result.getRoll() + " , threshold: " + picMaxRoll;
        } else if (Math.abs(result.getYaw()) > picMaxYaw) {
            errorToast = "face Yaw rect error , value :" + result.getYaw() + " , threshold: " + picMaxYaw;
        } else if (Math.abs(result.getPitch()) > picMaxPitch) {
            errorToast = "face Pitch rect error , value :" + result.getPitch() + " , threshold: " + picMaxPitch;
        }

        if (!errorToast.equals("")) {
            Log.i(TAG, errorToast);
            return false;
        }

        return true;
    }

    /**
     * 验证license
     */
    private boolean hasLicenseFile(String licensePath) {
        File licenseDir = new File(licensePath);
        // listFiles returns null when the path is missing or is not a directory, and that is
        // reported as no license.
        File[] list = licenseDir.listFiles();
        if (list == null)
            return false;
        for (int i = 0; i < list.length; i++) {
            String fileName = list[i].getName();
            if (fileName.equals(".") || fileName.equals("..") || list[i].isDirectory()) {
                continue;
            } else {
                int indexDot = fileName.lastIndexOf('.');
                // A name needs a non-empty part after its last dot, so a name ending in a dot is
                // skipped.
                if (indexDot > -1 && indexDot < (fileName.length() - 1)) {
                    String ext = fileName.substring(indexDot + 1);
                    if (ext.equals("lic")) {
                        // Stops at the first .lic file that Auth accepts; files it rejects are
                        // passed over.
                        if (Auth.startAuthList(list[i].getAbsolutePath())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * index must be between 0 and arr.length inclusive; for example, inserting 9 at index 1 of [1,
     * 2] gives [1, 9, 2]. A new array is always returned.
     */
    private static int[] insertAt(int[] arr, int value, int index) {
        int n = arr.length;
        int[] dst = new int[n + 1];

        System.arraycopy(arr, 0, dst, 0, index);
        dst[index] = value;
        System.arraycopy(arr, index, dst, index + 1, n - index);

        return dst;

    }


    /**
     * 返回人脸的口罩状态，人脸不存在时返回-1
     */
    private int getFaceMask(int faceIndex) {
        // -1 is returned when the index is out of range or the slot is empty.
        int isMask = -1;
        faceLock.readLock().lock();
        if (faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIndex] != null) {
                isMask = faceTracks[faceIndex].isMask;
            }
        }
        faceLock.readLock().unlock();
        return isMask;
    }

    /**
     * 设置彩纸得分
     */
    private int setColorPaperScore(int faceIndex, double resPicture, Long predictTime) {
        faceLock.writeLock().lock();
        if (faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIndex] == null) {
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
            } else {

                // No track-ID check is made here; any face in the slot gets the score.
                faceTracks[faceIndex].LivenessTimeDebugColor = predictTime; // 时间
                faceTracks[faceIndex].isColorPaper = resPicture;        // 值
                // 人脸所在帧的活体分数
                faceTracks[faceIndex].livenessScore = livenessScore;
                // The write lock is released on both paths before returning: 0 when the slot was
                // updated, -1 when the index was out of range or the slot was empty.
                faceLock.writeLock().unlock();
                return 0;
            }
        }

        faceLock.writeLock().unlock();
        return -1;
    }

    /**
     * 设置活体识别结果
     */
    private int setLivenessResult(int idx, int mFaceTrackIdIdxDB, float mhacknessScore) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + idx + "]: null");
            } else {
                // 设置活体状态
                if (mFaceTrackIdIdxDB == faceTracks[idx].FaceTRrackID) {
                    faceTracks[idx].flgLivenessChanged = 1;
                    faceTracks[idx].flgSetLiveness = 1;
                    faceTracks[idx].mhacknessScore = mhacknessScore;    // 活体的分值
                    // Clearing the detecting flag ends liveness checking for this track.
                    faceTracks[idx].livenessDetecting = 0;		        // 不再检测
                    // 结果值
                    if (mhacknessScore >= livenessThreshold) {
                        faceTracks[idx].flgLiveness = 1;
                    } else {
                        faceTracks[idx].flgLiveness = 0;
                    }
                    faceLock.writeLock().unlock();
                    return 0;
                } else {
                    Log.i(TAG, "face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                }
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }

}
