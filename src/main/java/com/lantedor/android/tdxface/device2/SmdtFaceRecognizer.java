/*
 * Turns camera preview frames into face tracking, 1:N identification results, ID-photo comparisons
 * and snapshot actions by driving one face-tracking SDK object from up to three worker threads.
 * feedFrame puts each frame into bounded queues. The detect thread reads detectQueue, the compare
 * thread pairs compareQueue frames with a CompareRequest from identify, and the action thread
 * pairs qrcodeQueue frames with an ActionRequest from performActionWithCallback. init must run
 * first: it starts the threads, and each loop idles until the SDK success callback sets
 * initialized. The recognizing and actionRunning flags pause the 1:N path while a comparison or
 * action runs, trackerLock wraps the detection calls on the shared tracker, and results leave
 * through the FaceTracker listener or per-request callbacks.
 */
package com.lantedor.android.tdxface.device2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LongSparseArray;
import android.util.Pair;

import com.brivilin.facesdk.InitCallback;
import com.brivilin.facesdk.mipsFaceFeature;
import com.brivilin.facesdk.mipsFaceInfoTrack;
import com.brivilin.facesdk.mipsFaceVerifyInfo;
import com.brivilin.facesdk.mipsVideoFaceTrack;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.app.DeviceProfile;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtStorageFull;
import com.lantedor.android.tdxface.face.FaceEngine;
import com.lantedor.android.tdxface.face.FaceTracker;
import com.lantedor.android.tdxface.face.model.AliveResult;
import com.lantedor.android.tdxface.face.model.FaceInfo2;
import com.lantedor.android.tdxface.face.model.FaceResult;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.model.MaskInfo;
import com.lantedor.android.tdxface.ui.CameraPreview;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.PathManager;
import com.lantedor.android.tdxface.util.TemperatureFormatter;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * SMDT 人脸识别实现
 */
public class SmdtFaceRecognizer implements FaceEngine {
    /** 活体比对分值 */
    protected static float faceThreshold = isMaxRank() ? 75 : 65;
    /** 默认比对间隔(ms) */
    protected static final int defaultCooldown = DeviceUtils.getSaveIdentifyTime2();
    /**
     * Window that isCoolingDown measures from lastCompareTime; every successful 1:N notification
     * resets it to defaultCooldown and restarts the window.
     */
    protected int cooldownMillis = defaultCooldown;
    /** 任务开关 */
    protected volatile boolean detectStopped;
    /**
     * Stop flags read at the top of each worker loop; release and the thread interrupt overrides
     * set them so the loop exits on its next pass.
     */
    protected volatile boolean compareStopped;
    protected volatile boolean actionStopped;
    /** 检测线程 */
    protected DetectThread detectThread;
    /** 连续无人脸帧数 */
    protected int noFaceFrames;
    /**
     * Size of the most recent frame given to feedFrame; every detection call uses these shared
     * values rather than the width and height stored in the FrameData being processed.
     */
    protected int frameWidth;
    protected int frameHeight;
    /**
     * Last array read from mipsGetFaceInfoDetected; both the detect loop and the compare loop
     * overwrite it and then read their own later decisions from it.
     */
    mipsFaceInfoTrack[] detectedTracks;
    protected boolean debugLog;
    /** 识别状态 */
    protected boolean recognizing;
    /**
     * Set to true only inside the SDK onSucceed callback; until then feedFrame drops frames and
     * all three loops keep re-checking without work.
     */
    private boolean initialized;
    /** 人脸跟踪SDK */
    private mipsVideoFaceTrack videoTracker;
    /** 人脸回调 */
    protected FaceTracker faceCallback;
    /** 活体跟踪ID */
    private int livenessTrackId = -1;
    /**
     * Time of the first detection call; it is then moved forward each time the infrared-only probe
     * runs, so that probe fires at most once per 1000 ms.
     */
    private long startTime = 0;
    /**
     * Held around mipsDetectOneFrame, mipsDetectFaces and mipsResetTracker so the detect, compare
     * and action threads do not run these tracker calls at the same time.
     */
    private final Lock trackerLock = new ReentrantLock();
    /** 比对线程 */
    protected CompareThread compareThread;
    /** 比对取消 */
    protected boolean compareCancelled;
    /** 动作线程 */
    protected ActionThread actionThread;
    /** 动作处理中 */
    protected boolean actionRunning;

    /** 上次VIP跟踪ID */
    private int vipTrackId = -1;
    /** 人脸队列容量 */
    protected static final int defaultMaxFaceCount = 10;
    /** 当前刷脸结果 */
    protected FaceResult currentFace;
    /** 上次识别时间 */
    protected long lastCompareTime;
    /** 人脸偏移 */
    protected int cropOffsetX = -1;

    /** 异步帧缓存队列：人脸定位 */
    protected final ArrayBlockingQueue<FrameData> detectQueue = new ArrayBlockingQueue<FrameData>(5);
    /** 异步帧缓存队列：人脸比对 */
    protected final ArrayBlockingQueue<FrameData> compareQueue = new ArrayBlockingQueue<FrameData>(1);
    /** 比对请求队列 */
    protected final ArrayBlockingQueue<CompareRequest> compareRequests = new ArrayBlockingQueue<CompareRequest>(1);
    /** 异步帧缓存队列：红外数据 */
    protected final ArrayBlockingQueue<FrameData> infraredQueue = new ArrayBlockingQueue<FrameData>(5);
    /** 异步帧缓存队列：二维码识别 */
    protected final ArrayBlockingQueue<FrameData> qrcodeQueue = new ArrayBlockingQueue<FrameData>(1);
    /** 动作请求队列 */
    protected final ArrayBlockingQueue<ActionRequest> actionQueue = new ArrayBlockingQueue<ActionRequest>(1);

    /** 人脸队列 */
    protected List<FaceResult> recentFaces = new CopyOnWriteArrayList<FaceResult>();
    /** 活体结果队列 */
    protected List<AliveResult> recentMatches = new CopyOnWriteArrayList<AliveResult>();
    /** 当前活体结果 */
    protected AliveResult lastMatch;
    /** 上一帧跟踪ID */
    protected long lastTrackId;
    /** 陌生人计数 */
    protected final LongSparseArray<Integer> strangerCounts = new LongSparseArray<Integer>();
    /** 活体计数 */
    protected final LongSparseArray<Integer> livenessCounts = new LongSparseArray<Integer>();
    /** 人脸数据 */
    protected final LongSparseArray<byte[]> faceImages = new LongSparseArray<byte[]>();
    /** 人脸类型 */
    protected final ArrayMap<String, String> faceTypes = new ArrayMap<String, String>();

    /**
     * Display width in pixels; its only use here is computing cropOffsetX against the preview view
     * width on the first detected frame.
     */
    protected final int screenWidth = App.getContext().getResources().getDisplayMetrics().widthPixels;
    protected final int screenHeight = App.getContext().getResources().getDisplayMetrics().heightPixels;

    /**
     * Produces the per-day folder name placed between a snapshot base path and the millisecond
     * file name.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * Reused text buffers: each user clears them with setLength(0) and rebuilds them, so their
     * content is only the latest message written.
     */
    protected final StringBuilder trackLog = new StringBuilder();
    protected final StringBuilder compareLog = new StringBuilder();
    protected final StringBuilder poseLog = new StringBuilder();

    /**
     * Does no setup; the tracker, the worker threads and the SDK settings are created by init.
     */
    SmdtFaceRecognizer() {
    }

    @Override
    public void setListener(FaceTracker faceCallback) {
        // Listener for tracking and identification events; the detect loop idles while it is null
        // and release sets it back to null.
        this.faceCallback = faceCallback;
    }

    @Override
    public void identify(String personId, String personType, String personName, Bitmap source, CompareResultCallback callback) {
        // While recognizing is true, feedFrame stops feeding detectQueue and handleTrack
        // returns at once, so ID comparison does not race with 1:N identification.
        recognizing = true;
        // Cleared so the compare loop's retry loop runs for this new request; cancelAction and
        // notifyCompareResult set it again to end that loop.
        compareCancelled = false;
        CompareRequest request = new CompareRequest();
        request.personId = personId;
        request.personType = personType;
        request.personName = personName;
        request.image = source;
        request.useLiveness = isAdvancedRank();
        request.callback = callback;
        // The queue holds one request, so clearing first makes a request that the compare thread
        // has not yet taken get replaced by this one.
        compareRequests.clear();
        compareRequests.offer(request);
    }

    @Override
    public void init(InitResultCallback callback) {
        // Maps the configured rank to the SDK rank type: recRank 2 gives 1, recRank 3 gives 2, and
        // any other value gives 0.
        int rankType = DeviceUtils.getDeviceConfig().getRecRank() == 2 ? 1 : DeviceUtils.getDeviceConfig().getRecRank() == 3 ? 2 : 0;
        String version = mipsVideoFaceTrack.mipsGetVersion();
        Logger.withTag("SmdtBaseImpl").info("init algorithm. version: " + version + ", algorithmType: " + mipsVideoFaceTrack.mipsGetAlgorithmType(App.getContext()));
        // Maps identify distance to the SDK distance mode: 1 or 2 give 0, 3 or 4 give 1, above 4
        // gives 2, and zero or negative gives 3; for example a distance of 3 yields mode 1.
        int distance = (DeviceUtils.getDeviceConfig().getIdentifyDistance() > 0 && DeviceUtils.getDeviceConfig().getIdentifyDistance() <= 2) ? 0 :
                ((DeviceUtils.getDeviceConfig().getIdentifyDistance() > 2 && DeviceUtils.getDeviceConfig().getIdentifyDistance() <= 4) ? 1 : ((DeviceUtils.getDeviceConfig().getIdentifyDistance() > 4) ? 2 : 3));
        videoTracker = new mipsVideoFaceTrack();
        // Initialisation reports through the callback; the worker threads below are started
        // whatever the outcome and stay idle unless onSucceed sets initialized.
        videoTracker.mipsInit(App.getContext(), distance, DeviceProfile.previewRotation, "", rankType, new InitCallback() {
            @Override
            public void onFailed(int errorCode) {
                Logger.withTag("SmdtBaseImpl").info("mipsInit errorCode=" + errorCode);
                if (null != callback) {
                    callback.onInitResult(false, "errorCode=" + errorCode);
                }
            }
            @Override
            public void onSucceed() {
                Logger.withTag("SmdtBaseImpl").info("mipsInit algorithmInfo: " + videoTracker.mipsGetAlgorithmInfo());
                // The tracker is marked ready, registered with VideoFaceTrackManager and reported
                // to the caller before initSdk applies the thresholds and feature switches.
                initialized = true;
                VideoFaceTrackManager.getInstance().setVideoFaceTrack(videoTracker);
                logDebug("SmdtBaseImpl", "初始化成功");
                if (null != callback) {
                    callback.onInitResult(true, "初始化成功");
                }
                initSdk();
            }
        });
        // 启动检测
        detectThread = new DetectThread();
        // The detect thread is started unconditionally; the compare and action threads depend on
        // the mode checks that follow.
        detectThread.start();
        // 启动比对
        if (DeviceUtils.getIdentifyModelConfig().getRecModeIdcardFaceEnable() == 2 || DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable() == 2) {
            // Started only when the ID-card-face or card-face mode is 2, the same test feedFrame
            // uses before filling compareQueue.
            compareThread = new CompareThread();
            compareThread.start();
        }
        if (DeviceUtils.getIdentifyModelConfig().getRecModeQrcodeEnable() == 2) {
            // Started only when the QR mode is 2, matching the test feedFrame uses before filling
            // qrcodeQueue.
            actionThread = new ActionThread();
            actionThread.start();
        }
    }

    @Override
    public void performAction(String actionType, Map<String, Object> params) {
        // Ignores its arguments and only clears actionRunning; that ends a running
        // detectQrcodeAction loop and lifts the hold left behind by a stop_recognition action.
        actionRunning = false;
    }

    @Override
    public void performActionWithCallback(String actionType, Map<String, Object> params, ActionResultCallback callback) {
        // Only one action may be in progress; a second caller gets an immediate failure callback
        // with a busy message and nothing is queued.
        if (actionRunning) {
            if (null != callback) {
                callback.onActionResult(actionType, false,null, "正在处理，请稍后再试");
            }
            return;
        }
        ActionRequest request = new ActionRequest();
        request.actionType = actionType;
        request.callback = callback;
        request.params = new ArrayMap<String, Object>();
        if (null != params && params.size() > 0) {
            request.params.putAll(params);
            if (params.containsKey("action_key_retry_times")) {
                // Overrides the default of 5 attempts; the value is cast straight to Integer, so
                // the parameter must hold an Integer.
                request.retryTimes = (Integer) params.get("action_key_retry_times");
            }
        }
        // Set before queueing so the detect loop stops its recognition steps and further actions
        // are rejected until the action loop or performAction clears it.
        actionRunning = true;
        // Clear then offer on a one-slot queue, so only the newest request waits for the action
        // thread.
        actionQueue.clear();
        actionQueue.offer(request);
    }

    @Override
    public void setDebugMode(boolean is) {
        this.debugLog = is;
    }

    @Override
    public void feedFrame(byte[] data, int width, int height) {
        // Frames arriving before the SDK reports success are discarded rather than queued.
        if (!isInitialized()) return;

        frameWidth = width;
        frameHeight = height;
        // One FrameData, sharing the same byte array, may be placed in up to three queues; offer
        // on a full queue returns false and that queue simply misses this frame.
        FrameData frame = new FrameData(data, null, width, height);
        // 人脸识别
        if (!recognizing) {
            // detectQueue holds 5 frames; while an ID comparison is in progress no frames are
            // added, leaving the tracker to the compare thread.
            detectQueue.offer(frame);
        }
        // 人脸比对
        if (DeviceUtils.getIdentifyModelConfig().getRecModeIdcardFaceEnable() == 2 || DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable() == 2) {
            // compareQueue has one slot, so when a frame is still waiting this offer fails and the
            // waiting frame is kept.
            compareQueue.offer(frame);
        }
        // 二维码识别
        if (DeviceUtils.getIdentifyModelConfig().getRecModeQrcodeEnable() == 2) {
            qrcodeQueue.offer(frame);
        }
    }

    /** Frames are always queued for the detect thread, so this is the same as feedFrame. */
    @Override
    public void processFrameAsync(byte[] data, int width, int height) {
        feedFrame(data, width, height);
    }

    @Override
    public void feedSecondaryFrame(byte[] data, int width, int height) {
        // Infrared frames are buffered only for highRecRank devices once the tracker exists.
        if (DeviceProfile.highRecRank && videoTracker != null) {
            FrameData frame = new FrameData(null, data, width, height);
            // When full, the oldest infrared frame is dropped so the newest is kept.
            if (!infraredQueue.offer(frame)) {
                infraredQueue.poll();
                infraredQueue.offer(frame);
            }
        }
    }

    /**
     * 判断是否为当前人脸
     *
     * @param trackId 人脸跟踪ID
     * @return true - 当前人脸 false - 无效人脸
     */
    protected boolean isCurrentFace(long trackId) {
        // True only when currentFace exists and its stored track id string equals the decimal form
        // of trackId; for example trackId 7 matches "7", and resetState's "-1" stops any positive
        // id from matching.
        return !(currentFace == null || !String.valueOf(trackId).equals(currentFace.getTrackId()));
    }

    /**
     * 标记人脸类型
     *
     * @param token 人脸特征ID
     * @param type 人脸类型
     * @return 是否成功
     */
    protected boolean putFaceType(String token, String type) {
        boolean result = false;
        // The token is translated to a person id and the type is stored per person, which is how
        // resolveFaceType later finds it; an unknown token or empty type stores nothing and
        // returns false.
        String pid = FaceInfoCache.getInstance().getPersonIdByToken(token);
        if (pid != null && !TextUtils.isEmpty(type)) {
            faceTypes.put(pid, type);
            result = true;
        }
        return result;
    }

    /**
     * 找出当前活体检测ID
     *
     * @param tracks 当前人脸区域
     * @return 活体跟踪ID
     */
    int findLivenessTrackId(mipsFaceInfoTrack[] tracks) {
        // Returns -1 for a null array; elsewhere -1 means no liveness target, and the detect calls
        // pass it through as the liveness track id.
        if (null == tracks) return -1;
        mipsFaceInfoTrack maxTrack = null;
        int maxWidth = 0;
        // Walks a fixed MAX_FACE_CNT_ONEfRAME slots, so the array must be at least that long;
        // empty slots are skipped.
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++) {
            if (null == tracks[i]) continue;
            // A face whose liveness is set and failed is passed over while the SDK's
            // refresh-liveness state is 0.
            if ((tracks[i].flgSetLiveness == 1 && tracks[i].flgLiveness == 0 && videoTracker.mipsGetRefreshFaceLivenessState() == 0)) {
                continue;
            }
            // A face currently undergoing liveness detection wins at once, ending the scan.
            if (tracks[i].livenessDetecting == 1) {
                maxTrack = tracks[i];
                break;
            }
            // Otherwise the widest face wins; for widths 80 and 120 the 120-pixel face becomes the
            // target, and equal widths keep the earlier one.
            if (tracks[i].faceRect.width() > maxWidth) {
                maxWidth = tracks[i].faceRect.width();
                maxTrack = tracks[i];
            }
        }
        return null == maxTrack ? -1 : maxTrack.FaceTRrackID;
    }

    /**
     * 获取姿态信息
     *
     * @param track 人脸区域
     * @return 姿势信息
     */
    protected String getPoseMessage(mipsFaceInfoTrack track) {
        if (null != track) {
            poseLog.setLength(0);
            // Any of roll, yaw or pitch beyond plus or minus 15 gives the invalid-pose text;
            // within range the result is empty. With a null track the buffer is not cleared, so
            // its previous text is returned.
            if (track.mRoll > 15 || track.mRoll < -15 || track.mYaw > 15 || track.mYaw < -15 || track.mPitch > 15 || track.mPitch < -15) {
                poseLog.append(App.getContext().getString(R.string.activity_main_face_pose_invalid));
            }
        }
        return poseLog.toString();
    }

    /**
     * 解析人员ID
     *
     * @param personId     人脸特征ID
     * @param defaultValue 已知的人员ID
     * @return 人员ID
     */
    protected String resolvePersonId(String personId, String defaultValue) {
        // A known person id is returned as is; otherwise an empty token gives null and a non-empty
        // token is looked up in the face cache.
        if (StringUtils2.isNotEmpty(defaultValue)) {
            return defaultValue;
        }
        if (StringUtils2.isEmpty(personId)) {
            return null;
        }
        return FaceInfoCache.getInstance().getPersonIdByToken(personId);
    }

    @Override
    public void release() {
        if (null != detectThread) {
            // Each stop flag is set before interrupting so a loop blocked in take wakes, catches
            // the interruption and then sees the flag.
            detectStopped = true;
            detectThread.interrupt();
        }
        if (null != compareThread) {
            compareStopped = true;
            compareThread.interrupt();
        }
        if (null != actionThread) {
            actionStopped = true;
            actionThread.interrupt();
        }
        // Running requests are ended and the worker threads are awaited before the tracker goes.
        compareCancelled = true;
        actionRunning = false;
        // joinThread waits without a time limit; it skips null threads and the calling thread, so
        // release called from a worker does not wait on itself.
        joinThread(detectThread);
        joinThread(compareThread);
        joinThread(actionThread);
        // The tracker is detached from the shared manager before mipsUninit, and the listener is
        // dropped last.
        VideoFaceTrackManager.getInstance().setVideoFaceTrack(null);
        if (videoTracker != null) {
            videoTracker.mipsUninit();
        }
        this.faceCallback = null;
    }

    private void joinThread(Thread thread) {
        if (null == thread || thread == Thread.currentThread()) return;
        try {
            thread.join();
        } catch (InterruptedException e) {
            // The interrupt status is restored so the caller of release can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void cancelAction() {
        // Lets the detect loop resume its recognition steps and stops the compare loop's retry
        // loop for the current request.
        recognizing = false;
        compareCancelled = true;
    }

    public void resetTracker(int forceClearTrackId, int isInitStrangerPerson, int isReInitFaceLiveness, int isResetFaceVerify, int isResetIDVerify) {
        // Callers pass (track, 1, 0, 0, 0) after a first failed liveness frame and (track, 1, 1,
        // 1, 1) after a failed ID comparison.
        trackerLock.lock();
        videoTracker.mipsResetTracker(forceClearTrackId, isInitStrangerPerson, isReInitFaceLiveness, isResetFaceVerify, isResetIDVerify);
        trackerLock.unlock();
    }

    /**
     * 处理陌生人
     *
     * @param trackId 人脸跟踪ID
     * @param result 识别结果
     * @param track 人脸区域
     * @param frame 当前帧数据
     */
    protected void handleStranger(long trackId, int result, mipsFaceInfoTrack track, FrameData frame) {
        if (null == track || null == frame) return;
        // 陌生人计数达到阈值
        int recModeUnknown = DeviceUtils.getDeviceConfig().getRecStrangerTimesThreshold();
        // With a threshold of 3 the third failing frame of a track reports a stranger and the
        // count is removed, so the next report needs three more frames; a threshold of zero or
        // less reports every time.
        if (strangerCounts.indexOfKey(trackId) >= 0 && strangerCounts.get(trackId) >= recModeUnknown) {
            strangerCounts.remove(trackId);
            FaceResult entity = new FaceResult(String.valueOf(trackId));
            entity.setRecogResult(result);
            // The string from TemperatureSensorFactory.getDeviceName is stored as the temperature
            // and also passed to saveBitmap.
            String temperature = TemperatureSensorFactory.getInstance().getDeviceName();
            entity.setTemperature(temperature);
            // 陌生人过滤设置
            if (1 != DeviceUtils.getDeviceConfig().getRecStrangerType()) {
                // 保存抓拍图片
                String snapshotPath = saveBitmap(rotateFrame(frame.data, frame.width, frame.height),
                        PathManager.getInstance().getSnapshotStrangerPath(), temperature);
                entity.setSnapshotPath(snapshotPath);
                entity.setPersonId("STRANGERBABY");
                entity.setRecogType("face_2");
            }
            if (faceCallback != null) {
                faceCallback.onIdentifyFailed(entity);
            }
        }
    }

    /**
     * 人脸跟踪流程
     *
     * @param track 人脸区域
     * @param frame 当前帧数据
     */
    protected void handleTrack(mipsFaceInfoTrack track, FrameData frame) {
        // Does nothing without a listener or while an ID comparison holds recognizing, so 1:N
        // results never interleave with a comparison.
        if (null == faceCallback || recognizing || null == frame) return;

        // 跟踪结果
        long trackId;
        int result;
        if (null == track) {
            // 未检测到人脸
            trackId = -1;
            result = 0;
        } else {
            // Counts every frame a track id appears in; a successful match removes the entry, so
            // only failing tracks accumulate toward the stranger threshold.
            if (strangerCounts.indexOfKey(track.FaceTRrackID) >= 0) {
                strangerCounts.put(track.FaceTRrackID, strangerCounts.get(track.FaceTRrackID) + 1);
            } else {
                strangerCounts.put(track.FaceTRrackID, 1);
            }
            // 活体检测
            if ((isAdvancedRank() && track.flgSetLiveness != 1) || (isAdvancedRank() && (track.flgSetLiveness == 1 && track.flgLiveness == 0))) {
                trackId = track.FaceTRrackID;
                result = 1;
            } else {
                if (track.FaceIdxDB == -1) {
                    // 数据库中找不到该用户
                    trackId = track.FaceTRrackID;
                    result = 0;
                } else {
                    // 分值检测
                    if (track.mfaceScore * 100 < DeviceUtils.getDeviceConfig().getIdentifyScores()) {
                        trackId = track.FaceTRrackID;
                        result = 2;
                    } else {
                        FaceResult faceResult = new FaceResult(String.valueOf(track.FaceTRrackID));
                        String temperature = TemperatureSensorFactory.getInstance().getDeviceName();
                        faceResult.setTemperature(temperature);
                        faceResult.setTrackId(String.valueOf(track.FaceTRrackID));
                        // The face token is the database index written as a string;
                        // resolvePersonId and FaceInfoCache later use it to find the person.
                        faceResult.setFaceToken(""+track.FaceIdxDB);
                        faceResult.setScore(track.mfaceScore * 100);
                        faceResult.setLivenessScore(100f);
                        // 保存抓拍图片至文件
                        Bitmap snapshot = rotateFrame(frame.data, frame.width, frame.height);
                        String snapshotPath = saveBitmap(snapshot, PathManager.getInstance().getSnapshotPath(), temperature);
                        faceResult.setSnapshotPath(snapshotPath);
                        // 人脸图片
                        FaceInfo faceInfo = FaceInfoCache.getInstance().getByFaceToken(String.valueOf(track.FaceIdxDB));
                        Bitmap faceBitmap;
                        if (null != faceInfo && null != (faceBitmap = BitmapUtils.decodeBitmap(faceInfo.getImgPath()))) {
                            faceResult.setRegFace(faceBitmap);
                        } else {
                            faceResult.setRegFace(snapshot);
                        }
                        // 人员ID
                        faceResult.setPersonId(resolvePersonId(faceResult.getFaceToken(), null));
                        // 类型
                        faceResult.setRecogType("face_0");
                        // 数据通知
                        faceCallback.onIdentifySuccess(faceResult);
                        // 缓存数据
                        currentFace = faceResult;
                        // Becomes the face that isCurrentFace compares against, so later frames of
                        // the same track take the detect loop's same-person branch instead of
                        // coming here.
                        addRecentFace(currentFace);
                        putFaceType(currentFace.getFaceToken(), "face_0");
                        // 开始冷却
                        lastCompareTime = System.currentTimeMillis();
                        // Starts the cooldown so the detect loop waits cooldownMillis before
                        // notifying this same face again.
                        cooldownMillis = defaultCooldown;
                        strangerCounts.remove(track.FaceTRrackID);
                        // 活体结果
                        if (isAdvancedRank()) {
                            // Liveness already passed to reach this point, so the recorded result
                            // is always alive and keyed by the database index.
                            lastMatch = new AliveResult(true, String.valueOf(track.FaceIdxDB));
                            addRecentMatch(lastMatch);
                            faceCallback.onAliveResult(lastMatch);
                        }
                        return;
                    }
                }
            }
        }
        // Every outcome except a successful match reaches here, including the no-track case with
        // trackId -1 and result 0.
        handleStranger(trackId, result, track, frame);
    }

    /**
     * 通知人脸比对结果
     *
     * @param request 比对请求
     * @param result  人脸结果
     */
    protected void notifyCompareResult(CompareRequest request, FaceResult result, String message) {
        // A null request means the comparison was already reported, as after a mask failure;
        // otherwise the compare queue is emptied, caches reset and cancelAction resumes detection
        // before the callback runs.
        if (null != request) {
            result.setTemperature(TemperatureSensorFactory.getInstance().getDeviceName());
            compareQueue.clear();
            resetState();
            cancelAction();
            request.callback.onCompareResult(result, message);
        }
    }

    protected void addRecentMatch(AliveResult entity) {
        // Skipped in multiplayer mode. An existing entry with the same token only has its alive
        // flag updated; a new one evicts the oldest once 10 entries are held.
        if (null == entity || TextUtils.isEmpty(entity.getFaceToken()) || isMultiplayerMode()) return;

        for (int i = 0; i < recentMatches.size(); i++) {
            if (recentMatches.get(i).getFaceToken().equals(entity.getFaceToken())) {
                recentMatches.get(i).setAlive(entity.isAlive());
                return;
            }
        }
        if (recentMatches.size() >= defaultMaxFaceCount) {
            recentMatches.remove(0);
        }
        recentMatches.add(entity);
    }

    protected void addRecentFace(FaceResult entity) {
        // Skipped in multiplayer mode or for an empty track id. A track id already present is
        // ignored without update, and at 10 entries the oldest is dropped before adding.
        if (null == entity || TextUtils.isEmpty(entity.getTrackId()) || isMultiplayerMode()) return;

        for (int i = 0; i < recentFaces.size(); i++) {
            if (recentFaces.get(i).getTrackId().equals(entity.getTrackId())) {
                return;
            }
        }
        if (recentFaces.size() >= defaultMaxFaceCount) {
            recentFaces.remove(0);
        }
        recentFaces.add(entity);
    }

    /**
     * 旋转图片
     *
     * @param data   图片数据
     * @param width  图片宽
     * @param height 图片高
     */
    protected Bitmap rotateFrame(byte[] data, int width, int height) {
        // The decoded frame is rotated by captureRotation; the vertical flip for enableMask
        // applies only on the first branch. Any error is printed and the unrotated decode is
        // returned.
        Bitmap source = BitmapUtils.decodeBitmap(data, width, height);
        try {
            Matrix matrix;
            if (DeviceProfile.captureRotation != 0
                    && DeviceProfile.model != DeviceProfile.DeviceModel.SMDT) {
                matrix = new Matrix();
                matrix.setRotate(DeviceProfile.captureRotation);
                if (DeviceProfile.enableMask) {
                    matrix.postScale(1, -1);
                }
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            } else if ("smdt".equals("smdt")) {
                matrix = new Matrix();
                matrix.setRotate(DeviceProfile.captureRotation);
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Returns the first recent liveness result with the same face token, or null when the entity
     * or its token is empty or nothing matches.
     */
    protected AliveResult findMatch(FaceResult entity) {
        if (null != entity && !TextUtils.isEmpty(entity.getFaceToken())) {
            for (AliveResult match : recentMatches) {
                if (null != match && match.getFaceToken().equals(entity.getFaceToken())) {
                    return match;
                }
            }
        }
        return null;
    }

    protected String describeTrack(mipsFaceInfoTrack track) {
        if (null != track) {
            trackLog.setLength(0);
            trackLog.append("trackId=").append(track.FaceTRrackID);
            trackLog.append("\nflgSetVIP=").append(track.flgSetVIP);
            trackLog.append("\nFaceIdxDB=").append(track.FaceIdxDB);
            trackLog.append("\nflgSetLiveness=").append(track.flgSetLiveness);
            trackLog.append("\nflgLiveness=").append(track.flgLiveness);
            trackLog.append("\nmfaceSimilarity=").append(track.mfaceSimilarity);
            trackLog.append("\nmfaceScore=").append(track.mfaceScore);
            trackLog.append("\nisMask=").append(track.isMask);
            trackLog.append("\nlivenessDetecting=").append(track.livenessDetecting);
            trackLog.append("\nflgLivenessChanged=").append(track.flgLivenessChanged);
            trackLog.append("\nflgVerifyChanged=").append(track.flgVerifyChanged);
            trackLog.append("\nflgIDProChanged=").append(track.flgIDProChanged);
            trackLog.append("\nmYaw=").append(track.mYaw);
            trackLog.append("\nmPitch=").append(track.mPitch);
            trackLog.append("\nmRoll=").append(track.mRoll);
        }
        return trackLog.toString();
    }

    protected void runActionLoop() {
        while (!actionStopped) {
            try {
                // Spins without sleeping until initialization completes.
                if (!isInitialized()) {
                    continue;
                }

                // 获取动作请求
                ActionRequest request;
                try {
                    // Blocks until performActionWithCallback queues a request; an interruption
                    // prints and returns to the stop-flag check.
                    request = actionQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }

                String message = "";
                boolean successful = false;
                ArrayMap<String, Object> result = new ArrayMap<String, Object>();
                // Only the QR action does work; any other action type is reported as unsuccessful
                // with an empty message and empty result map.
                if ("action_type_qrcode".equals(request.actionType)) {
                    Pair<Boolean, String> boolMessage = detectQrcodeAction(request, result);
                    successful = boolMessage.first;
                    message = boolMessage.second;
                }
                if (null != request.callback) {
                    request.callback.onActionResult(request.actionType, successful, result, message);
                }
                // A stop_recognition action leaves actionRunning true. The detect loop then stays
                // paused and new actions are rejected until performAction clears the flag.
                if (!"action_type_stop_recognition".equals(request.actionType)) {
                    actionRunning = false;
                }
            } catch (Throwable e) {
                Logger.withTag("SmdtBaseImpl").errorException(e, "ActionThread Exception");
            }
        }
    }

    /**
     * 二维码
     */
    protected Pair<Boolean, String> detectQrcodeAction(ActionRequest request, Map<String, Object> resultMap) {
        // Defaults to 5 in ActionRequest unless the caller supplied a retry count.
        int retryTimes = request.retryTimes;
        int recognizeTimes = 1;
        Pair<Boolean, String> result = new Pair<Boolean, String>(false, "没有识别到人脸");
        // Only frames that reach the temperature check or a failed snapshot save increase
        // recognizeTimes. Empty polls, failed detection and frames with no face retry without
        // counting. The loop ends on success, after retryTimes - 1 counted attempts (5 gives 4),
        // or when performAction clears actionRunning.
        while (actionRunning && recognizeTimes < retryTimes) {
            FrameData frame;
            // 获取帧数据
            try {
                // Non-blocking poll, so the loop spins while no QR frame is waiting.
                if (null == (frame = qrcodeQueue.poll())) continue;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            int rc = -1;
            trackerLock.lock();
            // Uses the size of the latest frame from feedFrame, not the size stored in this
            // FrameData.
            rc = videoTracker.mipsDetectOneFrame(frame.data, frameWidth, frameHeight,-1);
            // Read under the lock into a local, so another thread's detection cannot replace it.
            mipsFaceInfoTrack[] tracks = (rc == 1 || rc == 0) ? videoTracker.mipsGetFaceInfoDetected() : null;
            trackerLock.unlock();
            boolean detected;
            // Return codes 1 and 0 with a non-null track array count as a detection; any other
            // code retries without counting an attempt.
            if (rc == 1) {
                detected = tracks != null;
            } else {
                if (rc == 0) {
                    detected = tracks != null;
                } else {
                    detected = false;
                }
            }
            if (!detected) continue;
            // no face
            mipsFaceInfoTrack track = pickLargestFace(tracks);
            if (null == track) {
                result = new Pair<Boolean, String>(false, "没有识别到人脸");
                continue;
            }
            // 重置追踪
            faceCallback.onFaceLeave();
            // 温度监测
            if (DeviceUtils.isTemperatureOpen()) {
                // Temperature text is compared by TemperatureFormatter; -1 records the
                // abnormal-temperature message, waits 300 ms and counts as one attempt.
                String temperature = TemperatureSensorFactory.getInstance().getDeviceName();
                int compare = TemperatureFormatter.compareTemperatureText(temperature);
                // 温度异常或失败
                if (compare == -1) {
                    result = new Pair<Boolean, String>(false, "温度异常");
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 保存摄像头画面
                    String filename = PathManager.getInstance().getSnapshotQrcodePath()
                            + File.separator + DateUtils.format(dateFormat);
                    FileUtils.mkdirs(filename);
                    filename += File.separator + System.currentTimeMillis() + ".jpg";
                    // A saved snapshot ends the loop with success and puts the temperature text
                    // and file path into the caller's result map; a failed save counts as an
                    // attempt.
                    if (BitmapUtils.saveBitmap(rotateFrame(frame.data, frameWidth, frameHeight), filename, Bitmap.CompressFormat.JPEG, 80)) {
                        resultMap.put("action_key_temperature", temperature);
                        resultMap.put("action_key_snapshot_path", filename);
                        result = new Pair<Boolean, String>(true, "成功");
                        break;
                    }
                }
            } else {
                // 保存摄像头画面
                String filename = PathManager.getInstance().getSnapshotQrcodePath()
                        + File.separator + DateUtils.format(dateFormat);
                FileUtils.mkdirs(filename);
                filename += File.separator + System.currentTimeMillis() + ".jpg";
                if (BitmapUtils.saveBitmap(rotateFrame(frame.data, frameWidth, frameHeight), filename, Bitmap.CompressFormat.JPEG, 80)) {
                    // With temperature monitoring off the result map carries "0" as the
                    // temperature.
                    resultMap.put("action_key_temperature", "0");
                    resultMap.put("action_key_snapshot_path", filename);
                    result = new Pair<Boolean, String>(true, "成功");
                    break;
                }
            }
            // Reached after a failed save or an abnormal temperature; when it equals retryTimes
            // the loop ends with the last recorded message.
            recognizeTimes++;
        }
        return result;
    }

    // region 人脸检测

    protected static boolean isAdvancedRank() {
        // Ranks 2 and 3 count as advanced and enable liveness handling; isMaxRank below is only
        // rank 3, which also selects the 75 threshold at class load.
        return DeviceUtils.getDeviceConfig().getRecRank() > 1;
    }

    protected static boolean isMaxRank() {
        return DeviceUtils.getDeviceConfig().getRecRank() == 3;
    }

    /**
     * Converts a face rectangle in camera-frame coordinates to preview view coordinates, with a
     * centre and radius for the overlay.
     */
    protected FaceInfo2 buildFaceRegion(mipsFaceInfoTrack track) {
        Matrix matrix = new Matrix();
        int screenWidth = CameraPreview.viewWidth;
        int screenHeight = CameraPreview.viewHeight;
        int cameraWidth = CameraPreview.frameWidth;
        int cameraHeight = CameraPreview.frameHeight;
        matrix.setScale(1, 1);
        matrix.postTranslate(0, 0);
        // Per-axis ratio of view size to camera frame size; for a 640x480 frame on a 1280x960 view
        // both are 2.
        float scaleWidth = (float) screenWidth / cameraWidth;
        float scaleHeight = (float) screenHeight / cameraHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        // 横竖屏对调
        RectF src = new RectF(track.faceRect.top, cameraHeight - track.faceRect.right,
                track.faceRect.bottom, cameraHeight - track.faceRect.left);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, src);
        // Shifts horizontally by cropOffsetX so the region lines up with the cropped preview.
        rectF.left = rectF.left - cropOffsetX;
        rectF.right = rectF.right - cropOffsetX;
        // 返回区域
        Rect rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        FaceInfo2 data = new FaceInfo2(rect);
        data.setTrackId(track.FaceTRrackID + "");
        // The centre is raised 40 pixels; for the rect above it is (200, 620).
        data.setPtCenter(new Point(rect.left + rect.width() / 2, rect.top + rect.height() / 2 - 40));
        // 半径
        data.setRadius((int) (Math.sqrt(Math.pow(rect.width(), 2) + Math.pow(rect.height(), 2)) / 2 + 25));
        return data;
    }

    protected void runDetectLoop() {
        while (!detectStopped) {
            // Spins without sleeping until initialization finishes and a listener is set.
            if (!isInitialized() || null == faceCallback) continue;

            FrameData frame;
            // 获取帧数据
            try {
                // Blocks for the next frame; an interruption prints and returns to the stop-flag
                // check.
                frame = detectQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
            // 裁切人脸
            if (-1 == cropOffsetX) {
                cropOffsetX = (CameraPreview.viewWidth - screenWidth) / 2;
            }
            // 人脸检测
            int rc = -1;
            byte[] infrareds = null;
            // The infrared path needs a liveness state above 1, a known liveness track,
            // highRecRank and rank 3. If no infrared frame is queued, rc stays -1 and the frame
            // is handled as having no face.
            if (videoTracker.mipsGetFaceLivenessState() > 1 && livenessTrackId >= 0 && DeviceProfile.highRecRank && isMaxRank()) {
                FrameData temp = infraredQueue.poll();
                if (null != temp) infrareds = temp.infraredData;
                if (null != infrareds) {
                    trackerLock.lock();
                    rc = videoTracker.mipsDetectOneFrame(frame.data, frameWidth, frameHeight, infrareds, frameWidth, frameHeight, livenessTrackId);
                    trackerLock.unlock();
                }
            } else {
                // At advanced ranks the current liveness target is passed; otherwise -1.
                trackerLock.lock();
                if (isAdvancedRank()) {
                    rc = videoTracker.mipsDetectOneFrame(frame.data, frameWidth, frameHeight, livenessTrackId);
                } else {
                    rc = videoTracker.mipsDetectOneFrame(frame.data, frameWidth, frameHeight, -1);
                }
                trackerLock.unlock();
            }
            // Recorded once, giving the infrared probe below its one-second baseline.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }

            boolean isCurrentFace = false;
            // Code 1 means fresh track data; the liveness target is recomputed whenever the SDK's
            // liveness state is above 0.
            if (rc == 1) {
                detectedTracks = videoTracker.mipsGetFaceInfoDetected();
                if (videoTracker.mipsGetFaceLivenessState() > 0) {
                    livenessTrackId = findLivenessTrackId(detectedTracks);
                }
                // A null array skips the frame without resetting noFaceFrames.
                if (null == detectedTracks) continue;
                noFaceFrames = 0;
                // 重置追踪
                faceCallback.onFaceLeave();
                List<FaceInfo2> data = new ArrayList<>();
                // In multiplayer mode every track gets a region and debug text, a VIP track id is
                // remembered, and isCurrentFace becomes true if any track matches currentFace.
                if (isMultiplayerMode()) {
                    for (mipsFaceInfoTrack track : detectedTracks) {
                        if (null == track) continue;
                        if (debugLog) {
                            faceCallback.setPersonInfo(describeTrack(track), "");
                        }
                        if (track.flgSetVIP == 1 && vipTrackId != track.FaceTRrackID) {
                            vipTrackId = track.FaceTRrackID;
                        }
                        data.add(buildFaceRegion(track));
                        if (isCurrentFace(track.FaceTRrackID)) {
                            isCurrentFace = true;
                        }
                    }
                } else {
                    mipsFaceInfoTrack targetFace = pickLargestFace(detectedTracks);
                    if (null != targetFace) {
                        if (debugLog) {
                            faceCallback.setPersonInfo(describeTrack(targetFace), "");
                        }
                        data.add(buildFaceRegion(targetFace));
                        isCurrentFace = isCurrentFace(targetFace.FaceTRrackID);
                        // 口罩检测
                        if (1 == DeviceUtils.getMaskConfig().getIsMaskOpen() && !recognizing) {
                            // With mask checking on, faces are drawn at once; a non-VIP face stops
                            // here, a VIP face failing the mask check is reported and stops, and a
                            // passing one continues.
                            faceCallback.updateFaces(data);
                            if (targetFace.flgSetVIP != 1) continue;
                            Pair<Boolean, FaceResult> maskResult = checkFaceMask(targetFace);
                            if (!maskResult.first) {
                                if (null != maskResult.second) {
                                    faceCallback.onIdentifyFailed(maskResult.second);
                                }
                                continue;
                            }
                        }
                    }
                }
                faceCallback.updateFaces(data);
            } else {
                // Code 0 with at least one non-null track counts as the face still present and
                // continues to recognition; any other code or an empty array counts as no face.
                boolean detected = false;
                if (rc == 0) {
                    detectedTracks = videoTracker.mipsGetFaceInfoDetected();
                    // 捕获到 -- 续检测状态
                    if (null != detectedTracks) {
                        for (mipsFaceInfoTrack f : detectedTracks) {
                            if (null != f) {
                                detected = true;
                                break;
                            }
                        }
                    }
                }

                // 人脸追踪 -- 无人脸
                if (!detected) {
                    // 连续无人脸计数
                    noFaceFrames++;
                    // After three frames in a row without a face the counter resets; at max rank
                    // with infrared support it may first probe the infrared frame.
                    if (noFaceFrames >= 3) {
                        noFaceFrames = 0;
                        if (DeviceProfile.highRecRank && isMaxRank()) {
                            FrameData temp = infraredQueue.poll();
                            if (null != temp) infrareds = temp.infraredData;
                            // The probe runs only when liveness state is above 1 and over 1000 ms
                            // have passed since startTime; any face it finds cancels stopTracking.
                            if (videoTracker.mipsGetFaceLivenessState() > 1 && (System.currentTimeMillis() - startTime > 1000)) {
                                startTime = System.currentTimeMillis();
                                if (null != infrareds) {
                                    trackerLock.lock();
                                    List<mipsDetectResult> list = videoTracker.mipsDetectFaces(infrareds, frameWidth, frameHeight);
                                    trackerLock.unlock();
                                    if (null != list && list.size() > 0) {
                                        noFaceFrames = 0;
                                        faceCallback.onFaceLeave();
                                        continue;
                                    }
                                }
                            }
                        }
                        // 一直无人脸
                        faceCallback.stopTracking();
                    }
                    continue;
                }
            }

            // scan
            if (recognizing || actionRunning) continue;

            // 模拟人脸检测
            if (DeviceUtils.isAllRecModesEnabled()) {
                // When every recognition mode is enabled, each face frame is reported as a failed
                // result with track "-1" and code 0, and no identification runs.
                FaceResult faceResult = new FaceResult(String.valueOf(-1));
                faceResult.setRecogResult(0);
                faceResult.setTemperature(TemperatureSensorFactory.getInstance().getDeviceName());
                if (faceCallback != null) {
                    faceCallback.onIdentifyFailed(faceResult);
                }
                continue;
            }

            // Face mode 1 ends processing here, leaving only drawing and the no-face handling
            // above.
            if (DeviceUtils.getIdentifyModelConfig().getRecModeFaceEnable() == 1) continue;

            // 同一人
            if (null != currentFace && isCurrentFace) {
                // Nothing is sent again during the cooldown; for example with lastCompareTime 1000
                // and a 3000 ms window, frames before time 4000 are ignored.
                if (!isCoolingDown()) {
                    currentFace.setTemperature(TemperatureSensorFactory.getInstance().getDeviceName());
                    // Refreshed on each repeat because the person's pass time or stored type may
                    // have changed since the first match.
                    String faceType = resolveFaceType(currentFace);
                    currentFace.setRecogType(faceType);
                    currentFace.setPersonId(resolvePersonId(currentFace.getFaceToken(), null));
                    // 数据通知
                    faceCallback.onIdentifySuccess(currentFace);
                    // 活体结果
                    if (isAdvancedRank()) {
                        // A recent liveness result with the same token is preferred; otherwise the
                        // last one is reused only if its token still matches.
                        AliveResult matched = findMatch(currentFace);
                        if (matched != null) {
                            lastMatch = matched;
                            if (lastMatch.getFaceToken().equals(currentFace.getFaceToken())) {
                                faceCallback.onAliveResult(lastMatch);
                            }
                        } else if (lastMatch != null && lastMatch.getFaceToken().equals(currentFace.getFaceToken())) {
                            faceCallback.onAliveResult(lastMatch);
                        }
                    }
                    lastCompareTime = System.currentTimeMillis();
                    cooldownMillis = defaultCooldown;
                }
                continue;
            }

            // 多人模式
            if (isMultiplayerMode()) {
                // 遍历人脸
                for (mipsFaceInfoTrack track : detectedTracks) {
                    // A VIP face with liveness set, or any VIP face below advanced rank, goes to
                    // handleTrack; any other face becomes the liveness target and its pose message
                    // is shown.
                    if (null == track) continue;
                    // VIP鉴权&活体检测
                    if (track.flgSetVIP == 1 && (!isAdvancedRank() || track.flgSetLiveness == 1)) {
                        // 活体检测
                        if (isAdvancedRank() && track.flgSetLiveness == 1 && track.flgLiveness == 0) {
                            // The first failed-liveness frame of a track resets the tracker with
                            // that track as liveness target and skips it; the second clears the
                            // count and lets handleTrack report result 1.
                            if (livenessCounts.indexOfKey(track.FaceTRrackID) >= 0) {
                                livenessCounts.put(track.FaceTRrackID, livenessCounts.get(track.FaceTRrackID) + 1);
                            } else {
                                livenessCounts.put(track.FaceTRrackID, 1);
                            }
                            if (livenessCounts.get(track.FaceTRrackID) < 2) {
                                livenessTrackId = track.FaceTRrackID;
                                resetTracker(livenessTrackId, 1, 0, 0, 0);
                                continue;
                            }
                            livenessCounts.remove(track.FaceTRrackID);
                        }
                        // 跟踪人脸
                        handleTrack(track, frame);
                    } else {
                        livenessTrackId = track.FaceTRrackID;
                        faceCallback.setTrackId(getPoseMessage(track));
                    }
                }
                continue;
            }

            // 人脸跟踪 -- 有人脸
            mipsFaceInfoTrack track = pickLargestFace(detectedTracks);
            // A null result only happens when all slots are empty.
            if (null == track) continue;
            // Same VIP and liveness rules as the multiplayer loop above, applied to the largest
            // face only.
            if (track.flgSetVIP == 1 && (!isAdvancedRank() || track.flgSetLiveness == 1)) {
                // 活体检测
                if (isAdvancedRank() && track.flgSetLiveness == 1 && track.flgLiveness == 0) {
                    if (livenessCounts.indexOfKey(track.FaceTRrackID) >= 0) {
                        livenessCounts.put(track.FaceTRrackID, livenessCounts.get(track.FaceTRrackID) + 1);
                    } else {
                        livenessCounts.put(track.FaceTRrackID, 1);
                    }
                    // A count of 1 makes the reset-and-skip happen once per track before the
                    // failure is passed on.
                    if (livenessCounts.get(track.FaceTRrackID) < 2) {
                        livenessTrackId = track.FaceTRrackID;
                        resetTracker(livenessTrackId, 1, 0, 0, 0);
                        continue;
                    }
                    livenessCounts.remove(track.FaceTRrackID);
                }
                // 跟踪人脸
                handleTrack(track, frame);
            } else {
                // A face not yet verified becomes the liveness target so the next detection call
                // checks it.
                livenessTrackId = track.FaceTRrackID;
                faceCallback.setTrackId(getPoseMessage(track));
            }
        }
    }

    /**
     * 人脸比对
     */
    protected void runCompareLoop() {
        while (!compareStopped) {
            try {
                // Spins without sleeping until initialization completes.
                if (!isInitialized()) continue;

                CompareRequest request;
                try {
                    // Blocks until identify queues a request.
                    request = compareRequests.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
                // 获取人证图片比对用特征值
                mipsFaceFeature idFeature = null;
                try {
                    // verifyVipImage must return a non-empty info list; mipsGetFeature is then
                    // called once per entry and the last value is kept, while any exception leaves
                    // the feature null.
                    if (null != request.image) {
                        mipsFaceVerifyInfo verifyInfo = videoTracker.verifyVipImage(request.image);
                        if (null != verifyInfo && null != verifyInfo.infoList) {
                            for (int i = 0; i < verifyInfo.infoList.size(); i++) {
                                idFeature = videoTracker.mipsGetFeature(request.image);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                // 特征值获取失败返回false
                if (null == idFeature) {
                    // Without a feature the request is answered at once with track "0" and the
                    // person's name; notifyCompareResult also resumes detection.
                    if (debugLog) {
                        compareLog.setLength(0);
                        compareLog.append("\n------------------");
                        compareLog.append("\nID startCompare result:");
                        compareLog.append("\nname=").append(request.personName);
                        compareLog.append("\nerror=").append("mipsGetFeature error");
                    }
                    FaceResult idResult = new FaceResult("0");
                    idResult.setName(request.personName);
                    notifyCompareResult(request, idResult, compareLog.toString());
                    continue;
                }

                // 获取帧数据并比对
                int recognizeTimes = 1;
                FaceResult result = null;
                // Each pass takes only the newest frame. A pass counts as an attempt only when
                // compareFace ran and did not succeed. Empty polls, frames with no face and
                // non-VIP faces retry without counting. So at most 9 comparisons run before the
                // loop ends, unless compareCancelled is set by cancelAction().
                while (!compareCancelled && recognizeTimes < 10) {
                    FrameData frame;
                    // 获取帧数据
                    try {
                        // Non-blocking poll, so the loop spins while compareQueue is empty.
                        if (null == (frame = compareQueue.poll())) continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    int rc = -1;
                    byte[] infrareds = null;
                    // Chooses the detection call with the same rules as the detect loop: the
                    // infrared variant only at max rank with an infrared frame ready.
                    if (videoTracker.mipsGetFaceLivenessState() > 1 && livenessTrackId >= 0 && DeviceProfile.highRecRank && isMaxRank()) {
                        FrameData temp = infraredQueue.poll();
                        if (null != temp) infrareds = temp.infraredData;
                        if (null != infrareds) {
                            trackerLock.lock();
                            rc = videoTracker.mipsDetectOneFrame(frame.data, frameWidth, frameHeight, infrareds, frameWidth, frameHeight, livenessTrackId);
                            trackerLock.unlock();
                        }
                    } else {
                        trackerLock.lock();
                        if (isAdvancedRank()) {
                            rc = videoTracker.mipsDetectOneFrame(frame.data, frameWidth, frameHeight, livenessTrackId);
                        } else {
                            rc = videoTracker.mipsDetectOneFrame(frame.data, frameWidth, frameHeight, -1);
                        }
                        trackerLock.unlock();
                    }
                    // Code 1 refreshes tracks and the liveness target and draws the largest face;
                    // code 0 with any non-null track continues, and other codes retry without
                    // counting.
                    if (rc == 1) {
                        detectedTracks = videoTracker.mipsGetFaceInfoDetected();
                        if (videoTracker.mipsGetFaceLivenessState() > 0) {
                            livenessTrackId = findLivenessTrackId(detectedTracks);
                        }
                        if (null == detectedTracks) continue;
                        // 重置追踪
                        faceCallback.onFaceLeave();
                        List<FaceInfo2> data = new ArrayList<>();
                        mipsFaceInfoTrack targetFace = pickLargestFace(detectedTracks);
                        // 图像追踪
                        if (null != targetFace) {
                            if (debugLog) {
                                faceCallback.setPersonInfo(describeTrack(targetFace), "");
                            }
                            data.add(buildFaceRegion(targetFace));
                            faceCallback.updateFaces(data);
                        }
                    } else {
                        boolean detected = false;
                        if (rc == 0) {
                            detectedTracks = videoTracker.mipsGetFaceInfoDetected();
                            // 捕获到 -- 续检测状态
                            if (null != detectedTracks) {
                                for (mipsFaceInfoTrack t : detectedTracks) {
                                    if (null != t) {
                                        detected = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!detected) continue;
                        // 重置追踪
                        faceCallback.onFaceLeave();
                    }
                    // 人证比对
                    mipsFaceInfoTrack track = pickLargestFace(detectedTracks);
                    if (null == track) continue;
                    // With mask checking on, a non-VIP face becomes the liveness target and is
                    // retried; a VIP face failing the mask check ends the request with that mask
                    // result.
                    if (1 == DeviceUtils.getMaskConfig().getIsMaskOpen()) {
                        if (track.flgSetVIP != 1) {
                            livenessTrackId = track.FaceTRrackID;
                            continue;
                        }
                        // 口罩检测
                        Pair<Boolean, FaceResult> rfd = checkFaceMask(track);
                        if (!rfd.first) {
                            if (null != rfd.second) {
                                if (debugLog) {
                                    compareLog.setLength(0);
                                    compareLog.append("\n------------------");
                                    compareLog.append("\nID startCompare result:");
                                    compareLog.append("\nname=").append(request.personName);
                                    compareLog.append("\nresult=").append("mask failed");
                                }
                                notifyCompareResult(request, rfd.second, compareLog.toString());
                                // Nulling the request makes the final notifyCompareResult after
                                // the loop do nothing, so the caller is answered only once.
                                request = null;
                                break;
                            }
                            continue;
                        }
                    }
                    if (track.flgSetVIP == 1 && (!isAdvancedRank() || track.flgSetLiveness == 1)) {
                        // 跟踪人脸
                        if (debugLog) {
                            faceCallback.setPersonInfo(describeTrack(track), "");
                        }
                        // Code 3 ends the loop with success; any other code resets the tracker for
                        // that track and counts one attempt.
                        result = compareFace(request, track, idFeature, frame);
                        if (result.getRecogResult() == 3) {
                            break;
                        }
                        resetTracker(track.FaceTRrackID, 1, 1, 1, 1);
                        recognizeTimes++;
                    } else {
                        livenessTrackId = track.FaceTRrackID;
                    }
                }
                // No comparison ran, for instance after cancellation, so a plain result with track
                // "0" and the name is sent.
                if (null == result && null != request) {
                    result = new FaceResult("0");
                    result.setName(request.personName);
                }
                // After failed attempts the last compareFace result is sent; the call also clears
                // state and re-enables the 1:N path.
                notifyCompareResult(request, result, compareLog.toString());
            } catch (Throwable e) {
                Logger.withTag("SmdtBaseImpl").errorException(e, "CompareThread Exception");
            }
        }
    }

    protected Pair<Boolean, FaceResult> checkFaceMask(mipsFaceInfoTrack track) {
        // Failure with a null result means nothing is reported: the detect loop just skips the
        // frame and the compare loop retries.
        if (null == track) return new Pair<>(false, null);

        // A mask value below 80 fails with recognition code 5 and a MaskInfo(false, 0) stored
        // under the mask extension key.
        if (track.isMask < 80) {
            FaceResult entity = new FaceResult(String.valueOf(track.FaceTRrackID));
            String temperature = TemperatureSensorFactory.getInstance().getDeviceName();
            entity.setTemperature(temperature);
            entity.setRecogResult(5);
            // 口罩信息
            MaskInfo maskInfo = new MaskInfo(false, 0);
            entity.putExtend("ext.key.mask", maskInfo);
            return new Pair<>(false, entity);
        }
        return new Pair<>(true, null);
    }

    /**
     * Picks the face with the largest area and ignores null slots; 100x100 (10000) loses to 90x120
     * (10800), and ties keep the earlier face.
     */
    protected mipsFaceInfoTrack pickLargestFace(mipsFaceInfoTrack[] tracks) {
        mipsFaceInfoTrack targetFace = null;
        // 最大人脸
        if (null != tracks && tracks.length > 0) {
            for (mipsFaceInfoTrack t : tracks) {
                if (null == t) continue;
                if (null == targetFace || (targetFace.faceRect.right - targetFace.faceRect.left) * (targetFace.faceRect.bottom - targetFace.faceRect.top) < (t.faceRect.right - t.faceRect.left) * (t.faceRect.bottom - t.faceRect.top)) {
                    targetFace = t;
                }
            }
        }
        return targetFace;
    }

    protected FaceResult buildCompareResult(int code, CompareRequest request, mipsFaceInfoTrack track, float verifyScore, FrameData frame) {
        // 比对结果
        FaceResult result = new FaceResult("0");
        String temperature = TemperatureSensorFactory.getInstance().getDeviceName();
        result.setTemperature(temperature);
        result.setName(request.personName);
        // When the frame, the callback, the track or its feature is missing, the result carries
        // only the temperature and name.
        if (null == request || null == frame || null == request.callback || null == track || null == track.mfaceFeature) {
            return result;
        }
        // Track id and score come from the frame face's feature, and the liveness flag is stored
        // as the liveness score.
        result.setTrackId(String.valueOf(track.mfaceFeature.ID));
        result.setName(request.personName);
        result.setScore(track.mfaceFeature.mScore);
        result.setLivenessScore(track.flgLiveness);
        result.setFaceToken("");
        // 人证保存快照
        if (code == 3) {
            Bitmap snapshot = rotateFrame(frame.data, frame.width, frame.height);
            // 保存至文件
            String snapshotPath = saveBitmap(snapshot,
                    PathManager.getInstance().getSnapshotIdcardPath(), temperature);
            result.setSnapshotPath(snapshotPath);
            result.setRecogType(request.personId);
            result.setPersonId("idcard_0".equals(request.personId) ? "IDCARD" : request.personType);
        }
        result.setRecogResult(code);
        // The debug text is written only in debug mode, so compareLog otherwise keeps whatever it
        // last held.
        if (debugLog) {
            compareLog.setLength(0);
            compareLog.append("\n------------------");
            compareLog.append("\nID startCompare result:");
            compareLog.append("\nname=").append(request.personName);
            compareLog.append("\nresult=").append(code);
            compareLog.append("\nverifyScore=").append(verifyScore);
            compareLog.append("\nflgLiveness=").append(track.flgLiveness);
            compareLog.append("\nmScore=").append(track.mfaceFeature.mScore);
            compareLog.append("\nisGrey=").append(track.mfaceFeature.isGrey);
            compareLog.append("\nfaceFeatureId=").append(track.mfaceFeature.ID);
            switch (code) {
                case 3:
                    compareLog.append("\nresult=").append("比对成功");
                    break;
                case 2:
                    compareLog.append("\nresult=").append("分值过小");
                    break;
                case 1:
                    compareLog.append("\nresult=").append("活体比对失败");
                    break;
                case 0:
                    compareLog.append("\nresult=").append("人脸检测失败");
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 人证比对
     *
     * @param request 比对请求
     * @param track   人脸区域
     * @param idFeature      人证图片
     * @param frame   当前帧
     */
    protected FaceResult compareFace(CompareRequest request, mipsFaceInfoTrack track, mipsFaceFeature idFeature, FrameData frame) {
        // 比对结果
        FaceResult result = new FaceResult("0");
        String temperature = TemperatureSensorFactory.getInstance().getDeviceName();
        result.setTemperature(temperature);
        result.setName(request.personName);
        // A missing track gives a plain result; a missing feature on either side gives code 0.
        if (null == track) return result;
        if (null == track.mfaceFeature || null == idFeature) {
            result = buildCompareResult(0, request, track, 0, frame);
            return result;
        }
        // 比对成功
        int code;
        // A score of at least 0.6 gives code 3, lowered to 1 at advanced rank when liveness is not
        // 1; for example 0.58 gives 2, and 0.7 with liveness 0 at rank 2 gives 1.
        float verifyScore = videoTracker.mipsVerifyID(track.mfaceFeature, idFeature);
        if (verifyScore >= 0.6) {
            code = 3;
            if (isAdvancedRank() && track.flgLiveness != 1) {
                code = 1;
            }
        } else {
            code = 2;
        }
        result = buildCompareResult(code, request, track, verifyScore, frame);
        return result;
    }

    /**
     * 保存快照
     */
    protected String saveBitmap(Bitmap bitmap, String filename, String temperature) {
        // Returns null for a null bitmap, a failed save, or too little space, which also posts
        // EvtStorageFull; otherwise returns the saved path base/day/millis.jpg at quality 80.
        if (null == bitmap) return null;
        // 存储空间检测
        if (!StorageUtils.hasEnoughSpace(600)) {
            EventBus.getDefault().post(new EvtStorageFull());
            return null;
        }
        // save to file
        filename += File.separator + DateUtils.format(dateFormat);
        FileUtils.mkdirs(filename);
        filename += File.separator + System.currentTimeMillis() + ".jpg";
        if (!BitmapUtils.saveBitmap(bitmap, filename, Bitmap.CompressFormat.JPEG, 80)) {
            return null;
        }
        return filename;
    }

    /**
     * 获取人脸类型
     *
     * @param currentFace 当前人脸
     * @return 类型
     */
    protected String resolveFaceType(FaceResult currentFace) {
        // Falls back to "face_0" for a null face or a token without a known person.
        String faceType = "face_0";
        if (null == currentFace) {
            return faceType;
        }
        // While ID-card-face mode is 2 every repeat is typed "idcard_0" without looking at the
        // person.
        boolean faceEnable = 2 == DeviceUtils.getIdentifyModelConfig().getRecModeIdcardFaceEnable();
        // 人证比对结果
        if (faceEnable) {
            return "idcard_0";
        }
        // 人脸识别
        String personId = FaceInfoCache.getInstance().getPersonIdByToken(currentFace.getFaceToken());
        if (TextUtils.isEmpty(personId)) {
            // 无人脸信息
            return faceType;
        }
        // Within the person's pass time the stored type keeps suffix _0 (face_0, card_0,
        // faceAndcard_0); outside it the suffix becomes _1, and other stored types fall back to
        // face_0 or face_1.
        if (PersonCache.getInstance().isWithinPasstime(personId)) {
            String faceTypeDb = faceTypes.get(personId);
            if (!TextUtils.isEmpty(faceTypeDb)) {
                if (faceTypeDb.equals("card_0")) {
                    faceType = "card_0";
                } else if (faceTypeDb.equals("faceAndcard_0")) {
                    faceType = "faceAndcard_0";
                }
            }
        } else {
            faceType = "face_1";
            String faceTypeDb = faceTypes.get(personId);
            if (!TextUtils.isEmpty(faceTypeDb)) {
                if (faceTypeDb.equals("card_0")) {
                    faceType = "card_1";
                } else if (faceTypeDb.equals("faceAndcard_0")) {
                    faceType = "faceAndcard_1";
                }
            }
        }
        return faceType;
    }

    /**
     * 重置状态
     */
    protected void resetState() {
        // Counters, image and recent-result caches are emptied; currentFace and lastMatch are kept
        // but given track id "-1" and an empty token so they match nothing.
        strangerCounts.clear();
        faceImages.clear();
        if (null != currentFace) {
            currentFace.setTrackId("-1");
        }
        if (null != lastMatch) {
            lastMatch.setFaceToken("");
        }
        recentFaces.clear();
        recentMatches.clear();
        lastTrackId = -1;
    }

    /**
     * 是否正在冷却（倒计时）
     */
    protected boolean isCoolingDown() {
        // True while fewer than cooldownMillis have passed since lastCompareTime; with a 3000 ms
        // window, 2500 ms after a match is still cooling.
        return System.currentTimeMillis() - lastCompareTime < cooldownMillis;
    }

    /**
     * 多人模式
     */
    protected boolean isMultiplayerMode() {
        // Read from the device config each time, so a config change takes effect on the next
        // frame; tracker face count is fixed once in initSdk.
        return 1 == DeviceUtils.getDeviceConfig().getMultiplayerDetection();
    }

    /**
     * 初始化参数设置
     */
    private void initSdk() {
        // 是否开启人脸库
        int ret = videoTracker.initFaceDB(App.getContext(), FaceDbConfig.dbPath, PathManager.getInstance().getSnapshotPath(), 1);
        // A positive return is logged as an existing face database found; otherwise as a new one
        // created.
        logDebug("SmdtBaseImpl", ret > 0 ? "找到已有人脸库" : "未找到人脸库，重新创建");

        // 设置识别阈值
        DeviceConfig config = DeviceUtils.getDeviceConfig();
        int identifyScores = config.getIdentifyScores();
        // The percentage setting becomes a fraction; 80 becomes 0.8.
        videoTracker.mipsSetSimilarityThrehold((float) identifyScores / 100);

        int identifyDistance = config.getIdentifyDistance();
        // Distance setting to minimum face width: 1 gives 240, 2 gives 155, 3 gives 90, 4 gives
        // 70, 5 gives 50, 6 gives 40, and anything else 30; the TDX_YS_YZ switch below yields the
        // same values.
        int faceWidthThrehold = 30;
        switch (identifyDistance) {
            case 6:
                faceWidthThrehold = 40;
                break;
            case 5:
                faceWidthThrehold = 50;
                break;
            case 4:
                faceWidthThrehold = 70;
                break;
            case 3:
                faceWidthThrehold = 90;
                break;
            case 2:
                faceWidthThrehold = 155;
                break;
            case 1:
                faceWidthThrehold = 240;
                break;
            default:
                break;
        }
        // 有的设备识别距离如下
        if (DeviceProfile.DeviceModel.TDX_YS_YZ == DeviceProfile.model) {
            switch (identifyDistance) {
                case 6:
                    faceWidthThrehold = 40;
                    break;
                case 5:
                    faceWidthThrehold = 50;
                    break;
                case 4:
                    faceWidthThrehold = 70;
                    break;
                case 3:
                    faceWidthThrehold = 90;
                    break;
                case 2:
                    faceWidthThrehold = 155;
                    break;
                case 1:
                    faceWidthThrehold = 240;
                    break;
                default:
                    faceWidthThrehold = 30;
                    break;
            }
        }

        // 设置识别人脸宽度
        videoTracker.mipsSetFaceWidthThrehold(faceWidthThrehold);
        // 设置识别小图质量宽度
        videoTracker.mipsSetPicFaceWidthThrehold(30);
        // 设置小图裁切面部边框(像素)
        videoTracker.mipsSetIDProCropFaceBorderwidth(0);

        // 设置最大追踪人脸数
        if (isMultiplayerMode()) {
            // Two faces are tracked at once in multiplayer mode, one otherwise.
            videoTracker.mipsSetMaxFaceTrackCnt(2);
        } else {
            videoTracker.mipsSetMaxFaceTrackCnt(1);
        }

        // The mask-mode threshold is set only for the two algorithm info strings compared here;
        // the second also sets liveness mode 0.
        if (videoTracker.mipsGetAlgorithmInfo().equals("SenseTime IDCheck V2")) {
            videoTracker.mipsSetSimilarityThreholdMask(0.7f);  // 口罩模式下的识别阈值
        } else if (videoTracker.mipsGetAlgorithmInfo().equals("SenseTime IDCheck V3.5.4")) {
            videoTracker.mipsSetSimilarityThreholdMask(0.8f);  // 口罩模式下的识别阈值
            videoTracker.mipsSetLivenessMode(0);  // 活体模式
        }
        videoTracker.mipsEnableRefreshFaceRect();   // 实时刷新人脸位置
        videoTracker.mipsEnableVipFaceVerify();     // 开启VIP比对
        videoTracker.mipsEnableIDFeature() ;       //开启单目人证特征提取
        videoTracker.mipsEnableIDFeatureCropFace();  //人证比对用图裁切
        // 识别人脸属性开关
        if (1 == DeviceUtils.getMaskConfig().getIsMaskOpen()) {
            // Face attributes are needed for the isMask value that checkFaceMask reads.
            videoTracker.mipsEnableFaceAttr();
            videoTracker.mipsEnableRefreshFaceAttr();
        } else {
            videoTracker.mipsDisableFaceAttr();
            videoTracker.mipsDisableRefreshFaceAttr();
        }
        if (isAdvancedRank()) {
            // Liveness refresh is enabled only for advanced ranks, matching the rank checks in the
            // loops.
            videoTracker.mipsEnableRefreshFaceLiveness(); //开启活体实时刷新
        }
        videoTracker.mipsEnableRefreshFaceVIP(); // 实时刷新VIP识别
    }

    /**
     * 是否初始化完成
     *
     * @return true - 初始化成功 false - 未初始化
     */
    private boolean isInitialized() {
        // Read without a lock by feedFrame and the worker loops; set from the SDK callback.
        return initialized;
    }
    //endregion

    protected void logDebug(String tag, String message) {
        // Debug messages are written only when the logger is in file-only mode.
        if (Logger.isFileOnly()) {
            Logger.withTag(tag).debug(message);
        }
    }

    //region private class

    /** 人脸检测线程 */
    protected class DetectThread extends Thread {
        /**
         * Overriding interrupt sets the stop flag as well, so interrupting the thread from
         * anywhere ends runDetectLoop after the current pass.
         */
        @Override
        public void interrupt() {
            detectStopped = true;
            super.interrupt();
        }

        @Override
        public void run() {
            runDetectLoop();
        }
    }

    /**
     * Runs runCompareLoop; interrupting it sets compareStopped so the loop exits after its current
     * request.
     */
    protected class CompareThread extends Thread {
        @Override
        public void interrupt() {
            compareStopped = true;
            super.interrupt();
        }

        @Override
        public void run() {
            runCompareLoop();
        }
    }

    /**
     * Runs runActionLoop; interrupting it sets actionStopped, and the InterruptedException from
     * take returns the loop to its stop check.
     */
    protected class ActionThread extends Thread {
        @Override
        public void interrupt() {
            actionStopped = true;
            super.interrupt();
        }

        @Override
        public void run() {
            runActionLoop();
        }
    }


    /** 人脸比对请求 */
    protected static class CompareRequest {
        /**
         * personId doubles as the recognition type of a successful result, and the value
         * "idcard_0" selects the IDCARD person id.
         */
        String personId;
        String personType;
        String personName;
        /** 比对图片 */
        Bitmap image;
        /** 活体比对 */
        boolean useLiveness;
        CompareResultCallback callback;
    }

    /**
     * 动作请求
     */
    protected static class ActionRequest {
        String actionType;
        ActionResultCallback callback;
        /**
         * Default attempt limit; detectQrcodeAction stops after this value minus one counted
         * attempts.
         */
        int retryTimes = 5;
        /** 参数列表 */
        Map<String, Object> params;
    }
    //endregion

    //region  静态类
    protected static class FrameData {
        /**
         * Visible-light frames carry data with null infraredData, and frames from
         * feedSecondaryFrame carry the reverse.
         */
        final byte[] data;
        final byte[] infraredData;
        final int width;
        final int height;

        FrameData(byte[] data, byte[] infraredData, int width, int height) {
            this.data = data;
            this.infraredData = infraredData;
            this.width = width;
            this.height = height;
        }
    }
    //endregion
}
