/*
 * Adapts the YM engine to the mipsVideoFaceTrackBase API around a fixed array of per-face slots.
 * Each tracked frame, under the object lock, frees the slots whose track id is gone, gives new
 * track ids a free slot and publishes the faces as lastFaces. The worker is then woken. It writes
 * liveness, attributes, identification and features back through synchronized setters, which drop
 * any write whose slot now holds another track id. Enrolment puts a feature into the engine's
 * album and stores the returned person id in DataSource under the caller's user id, so
 * identification results can be turned back into user ids. mipsInit must run before tracking, and
 * mipsUninit stops the worker.
 */
package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.brivilin.mipsfacesdk.mipsDetectResult;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobile.ReadFace.YMFace;
import mobile.ReadFace.YMFaceTrack;
import mobile.ReadFace.YMPerson;

/**
 * Face tracking with liveness on the ReadFace (YM) engine, selected by sdkType 3. Frames are
 * tracked on the caller's thread; liveness, attributes, identification and feature collection run
 * on frameThread, which each new frame wakes. Faces are enrolled in the engine's album, and
 * DataSource maps the app's user ids to the album's person ids.
 */
public class mipsFaceTrackLivenessYM extends mipsVideoFaceTrackBase {
    /**
     * Package-visible so that DetailThreadYM logs under the same tag.
     */
    static final String TAG = "mipsFaceTrackLivenessYM";
    /** Set once the engine's licence init passed in this process. */
    private static boolean at24Ready = false;
    /**
     * Engine created by the first successful licence init. Every tracker in the process uses it as
     * faceTrack.
     */
    private static YMFaceTrack readyTrack;

    /**
     * Null before mipsInit and after mipsUninit. While it is null, the tracking, feature and
     * enrolment calls return their error value instead of touching the engine.
     */
    YMFaceTrack faceTrack;
    /**
     * Maps user ids to album person ids. It is created lazily by mipsInit or initFaceDB.
     */
    DataSource dataSource;
    /**
     * Indexed by slot, not by track id, and a null entry marks a free slot. All access from both
     * threads goes through this object's lock.
     */
    mipsFaceInfoTrack[] faceTracks = new mipsFaceInfoTrack[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
    /**
     * Faces of the latest frame, handed to the worker. Each frame replaces the list, and the
     * worker clears it after its pass.
     */
    List<YMFace> lastFaces = new ArrayList<>();
    /**
     * 0 means liveness is off. Otherwise it holds the livenessMode copied by
     * mipsEnableFaceLiveness: the worker runs the engine's own liveness for 1 and the IR-frame
     * check for values above 1.
     */
    int faceLivenessState;
    /**
     * Latest NV21 frame, kept by reference, which crop_face, mipsGetFaceBitmap and capturePictures
     * read.
     */
    byte[] yuvFrame;
    int frameWidth;
    int frameHeight;
    /**
     * Set only by the overload that takes a second buffer. Later calls to the single-buffer
     * overloads keep the old IR frame.
     */
    byte[] irFrame;
    int irBufferWidth;
    int irBufferHeight;
    /**
     * Null accepts every face. The worker consults it only while faceVerifyAreaEnabled is 1.
     */
    Rect faceVerifyArea;
    /**
     * Angle in degrees that the mipsSetTrack* methods set and that the overloads without an angle
     * pass on.
     */
    int orientation;
    /**
     * Both the worker and the monitor it waits on. mipsDetectOneFrame and killTread notify on it.
     */
    Thread frameThread;
    /**
     * volatile so the worker sees killTread's write at the top of its loop.
     */
    volatile boolean threadKilled;
    int detailThreadBusy;
    int detectResult;
    int trackStarted;
    long trackStartTime;
    long trackEndTime;
    /**
     * The worker counts it down once when it exits, and killTread waits up to one second on it.
     */
    final CountDownLatch exitLatch = new CountDownLatch(1);

    /**
     * Runs the engine's licence init once per process: 3 (this sdkType) on success, -1 when the
     * engine refuses.
     */
    public static int mipsAt24Init(Context context) {
        // Only a successful init is remembered. A failed one leaves at24Ready false, so the next
        // call tries again.
        if (!at24Ready) {
            YMFaceTrack track = new YMFaceTrack();
            int ret = track.initTrack(context, 0, 1);
            Log.d(TAG, "mipsAt24Init initTrack: " + ret);
            if (ret < 0) {
                return -1;
            }
            readyTrack = track;
            at24Ready = true;
        }
        // Also returns 3 when an earlier call already did the init.
        return 3;
    }

    @Override
    public int mipsInit(Context context, int fpstrack, int typeSet, String path, int lock) {
        // Runs the licence init on demand and fails with -1 only while the engine still refuses
        // it.
        if (!at24Ready) {
            mipsAt24Init(context);
            if (!at24Ready) {
                return -1;
            }
        }
        // Trackers share the process-wide engine instead of each creating their own.
        faceTrack = readyTrack;
        trackPeriod = fpstrack;
        // lock becomes livenessMode, which mipsEnableFaceLiveness later copies into
        // faceLivenessState.
        livenessMode = lock;
        if (dataSource == null) {
            dataSource = new DataSource(context);
        }
        // Calling mipsInit again keeps the running worker instead of starting a second one.
        if (frameThread == null) {
            threadKilled = false;
            frameThread = new DetailThreadYM(this);
            frameThread.start();
        }
        return 0;
    }

    @Override
    public int mipsInit(Context context, String path) {
        // Defaults are a trackPeriod of 7 and a livenessMode of 1.
        return mipsInit(context, 7, 0, path, 1);
    }

    @Override
    public int mipsInit(Context context, String path, int cnt) {
        // Sets how many faces per frame can get a slot, before the usual init runs.
        maxFaceTrackCnt = cnt;
        return mipsInit(context, path);
    }

    boolean isInVerifyArea(Rect faceRect) {
        // Requires containment, not overlap. A face partly outside the area fails: the area (0, 0,
        // 100, 100) rejects the face (50, 50, 150, 150).
        return faceVerifyArea == null || faceVerifyArea.contains(faceRect);
    }

    /** The slot of a track id, -1 when it has none. */
    synchronized int getFaceInfoIndex(int trackId) {
        return getFaceInfoIndex(trackId, faceTracks.length);
    }

    /** The slot of a track id among the first cnt slots, -1 when it has none. */
    synchronized int getFaceInfoIndex(int trackId, int cnt) {
        // A cnt above the number of slots is clamped, so callers can pass any bound.
        for (int i = 0; i < cnt && i < faceTracks.length; i++) {
            if (faceTracks[i] != null && faceTracks[i].FaceTRrackID == trackId) {
                return i;
            }
        }
        return -1;
    }

    synchronized int getFaceLivenessFlag(int idx) {
        // Gives -1 for a free slot, which is distinct from the 0 and 1 that setFaceLiveness
        // writes.
        return faceTracks[idx] == null ? -1 : faceTracks[idx].flgSetLiveness;
    }

    synchronized int getFaceAttrFlag(int idx) {
        return faceTracks[idx] == null ? -1 : faceTracks[idx].flgSetAttr;
    }

    synchronized int getFaceVipFlag(int idx) {
        return faceTracks[idx] == null ? -1 : faceTracks[idx].flgSetVIP;
    }

    synchronized int getFaceDbIndex(int idx) {
        return faceTracks[idx] == null ? -1 : faceTracks[idx].FaceIdxDB;
    }

    synchronized int getFaceFeatureFlag(int idx) {
        return faceTracks[idx] == null ? -1 : faceTracks[idx].flgSetFaceFeature;
    }

    synchronized void setFaceLiveness(int idx, int trackId, int liveness) {
        mipsFaceInfoTrack t = faceTracks[idx];
        // Only the verdicts 0 and 1 are stored, and only while the slot still holds trackId. A
        // slot that was freed or reused meanwhile keeps its state.
        if (t != null && t.FaceTRrackID == trackId && (liveness == 0 || liveness == 1)) {
            // Set to 1 on the first verdict or when the verdict flips, and to 0 otherwise. For
            // example, 1 followed by 1 gives 0, and 1 followed by 0 gives 1.
            t.flgLivenessChanged = t.flgLiveness != liveness || t.flgSetLiveness == 0 ? 1 : 0;
            t.flgLiveness = liveness;
            t.flgSetLiveness = 1;
            t.livenessDetectedCnt++;
        }
    }

    synchronized void setFaceAttr(int idx, int trackId, mipsFaceAttrInfo attr) {
        mipsFaceInfoTrack t = faceTracks[idx];
        if (t != null && t.FaceTRrackID == trackId) {
            // Only age and gender are copied into the slot. The other fields of attr are not kept
            // here.
            t.age = attr.getAge();
            t.isMale = attr.getGender();
            t.flgSetAttr = 1;
            t.flgAttrChanged = 1;
        }
    }

    synchronized void setFaceVip(int idx, int flag, int userId, int trackId, float confidence) {
        mipsFaceInfoTrack t = faceTracks[idx];
        if (t != null && t.FaceTRrackID == trackId) {
            // The flag is stored only for a matched user. A userId of -1 stores -1, which stops
            // refresh-0 passes from retrying, because they need the flag to be 0. Refresh-1 passes
            // still retry on the -1 FaceIdxDB.
            t.flgSetVIP = userId >= 0 ? flag : -1;
            t.FaceIdxDB = userId;
            // The confidence arrives in percent and is stored as a fraction: 87 becomes 0.87.
            t.mfaceSimilarity = confidence / 100.0f;
            t.flgVerifyChanged = 1;
            t.vipVerifiedCnt++;
        }
    }

    synchronized void setFaceFeature(int idx, int trackId, mipsFaceFeature feature) {
        mipsFaceInfoTrack t = faceTracks[idx];
        // A null feature leaves flgSetFaceFeature at 0, so the worker tries collection again on a
        // later pass.
        if (t != null && t.FaceTRrackID == trackId && feature != null) {
            t.mfaceFeature = feature;
            t.flgSetFaceFeature = 1;
            t.flgFaceFeatureChanged = 1;
        }
    }

    mipsFaceFeature getFeatureFromFace(YMFace faceInfo, int i, float[] fea, int identifySuccess) {
        // Reuses the feature already computed in the identification branch. Otherwise it asks the
        // engine for face i of the last tracked frame, and the stored feature bytes are null when
        // that also fails.
        float[] feature = fea != null ? fea : faceTrack.getFaceFeature(i);
        float[] r = faceInfo.getRect();
        // getRect gives x, y, width and height, while Rect takes right and bottom: {5, 8, 40, 50}
        // becomes (5, 8, 45, 58).
        Rect rect = new Rect((int) r[0], (int) r[1], (int) (r[0] + r[2]), (int) (r[1] + r[3]));
        mipsFaceFeature f = new mipsFaceFeature(feature == null ? null : toBytes(feature), rect);
        f.ID = faceInfo.getTrackId();
        if (yuvFrame != null) {
            f.mBitmapFace = crop_face(yuvFrame, rect, frameWidth, frameHeight);
        }
        return f;
    }

    static byte[] toBytes(float[] feature) {
        // Four bytes per float, little-endian, so a 128-float array becomes 512 bytes. toFloats
        // reads them back in the same byte order, so stored features stay in this layout.
        ByteBuffer buf = ByteBuffer.allocate(feature.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float v : feature) {
            buf.putFloat(v);
        }
        return buf.array();
    }

    static float[] toFloats(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Bytes beyond a multiple of four are dropped: 10 bytes give 2 floats.
        float[] f = new float[bytes.length / 4];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(f);
        return f;
    }

    @Override
    public int mipsDetectOneFrame(byte[] data, int width, int height, int angle) {
        if (faceTrack == null || data == null) {
            return -1;
        }
        // The start time and trackStarted let the worker log, once per frame, the time from
        // tracking to identification.
        trackStartTime = System.currentTimeMillis();
        trackStarted = 1;
        // Tracking runs outside the lock, so slot getters on other threads are not held up while
        // the engine works.
        List<YMFace> faces = faceTrack.trackMulti(data, width, height);
        synchronized (this) {
            yuvFrame = data;
            frameWidth = width;
            frameHeight = height;
            // Slots whose track id is missing from this frame are freed first, so the worker's
            // index lookups for those ids give -1 and skip them.
            for (int i = 0; i < faceTracks.length; i++) {
                if (faceTracks[i] != null && !hasTrack(faces, faceTracks[i].FaceTRrackID)) {
                    faceTracks[i] = null;
                }
            }
            for (YMFace face : faces) {
                // Only the first maxFaceTrackCnt faces in the engine's order get a slot. With the
                // default of 1, a second face is tracked but the worker never processes it.
                if (faces.indexOf(face) >= maxFaceTrackCnt) {
                    break;
                }
                int idx = getFaceInfoIndex(face.getTrackId());
                // A new track id takes the lowest free slot. When every slot is in use, it gets
                // none.
                if (idx < 0) {
                    for (int i = 0; i < faceTracks.length; i++) {
                        if (faceTracks[i] == null) {
                            faceTracks[i] = new mipsFaceInfoTrack(face.getTrackId(), -1, 0);
                            idx = i;
                            break;
                        }
                    }
                }
                if (idx >= 0) {
                    float[] r = face.getRect();
                    faceTracks[idx].faceRect.set((int) r[0], (int) r[1], (int) (r[0] + r[2]), (int) (r[1] + r[3]));
                    // Every tracked face reports the fixed score 0.99.
                    faceTracks[idx].mfaceScore = 0.99f;
                }
            }
            // A new list per frame, so the worker's clear() never touches the list the engine
            // returned.
            lastFaces = new ArrayList<>(faces);
        }
        trackEndTime = System.currentTimeMillis();
        // The worker is woken only after the lock is released. The return value is the engine's
        // face count, which can be larger than the number of slots filled.
        if (frameThread != null) {
            synchronized (frameThread) {
                frameThread.notify();
            }
        }
        return faces.size();
    }

    private static boolean hasTrack(List<YMFace> faces, int trackId) {
        for (YMFace f : faces) {
            if (f.getTrackId() == trackId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int mipsDetectOneFrame(byte[] data, int inwidth, int inheight, byte[] outdata, int UOWidth, int UOHeight, int angle) {
        // The IR frame is stored under the lock before tracking, so the worker pass woken by this
        // frame sees it.
        synchronized (this) {
            irFrame = outdata;
            irBufferWidth = UOWidth;
            irBufferHeight = UOHeight;
        }
        return mipsDetectOneFrame(data, inwidth, inheight, angle);
    }

    @Override
    public int mipsDetectOneFrame(byte[] darta, int inwidth, int inheight, byte[] outdata, int UOWidth, int UOHeight) {
        // Passes the orientation set by the mipsSetTrack* methods as the angle.
        return mipsDetectOneFrame(darta, inwidth, inheight, outdata, UOWidth, UOHeight, orientation);
    }

    @Override
    public int mipsDetectOneFrame(byte[] data, int angle, int needFreeBit) {
        // Width and height come from the previous frame, so one of the sized overloads must run
        // first.
        return mipsDetectOneFrame(data, frameWidth, frameHeight, angle);
    }

    /** Faces of an NV21 frame of the given width and height. */
    @Override
    public List<mipsDetectResult> mipsDetectFaces(byte[] data, int width, int height) {
        List<mipsDetectResult> results = new ArrayList<>();
        if (faceTrack == null || data == null) {
            return results;
        }
        // Uses a fresh engine instance, so the shared tracker's track ids and slots are untouched.
        // The ids in the results come from that instance.
        for (YMFace face : new YMFaceTrack().trackMulti(data, width, height)) {
            float[] r = face.getRect();
            results.add(new mipsDetectResult(new Rect((int) r[0], (int) r[1], (int) (r[0] + r[2]), (int) (r[1] + r[3])), face.getTrackId(), 0.99f, 0, 0, 0, null));
        }
        return results;
    }

    @Override
    public synchronized mipsFaceInfoTrack[] mipsGetFaceInfoDetected() {
        // A shallow copy: the caller can't swap the slots, but the mipsFaceInfoTrack objects are
        // the live ones that the worker keeps updating.
        return faceTracks.clone();
    }

    @Override
    public synchronized int mipsGetFaceCnt() {
        int n = 0;
        for (mipsFaceInfoTrack t : faceTracks) {
            if (t != null) {
                n++;
            }
        }
        return n;
    }

    @Override
    public synchronized Bitmap[] mipsGetFaceBitmap() {
        // Indexed like faceTracks, with null for free slots or when no frame has been seen yet.
        Bitmap[] bitmaps = new Bitmap[faceTracks.length];
        for (int i = 0; i < faceTracks.length; i++) {
            if (faceTracks[i] != null && yuvFrame != null) {
                bitmaps[i] = crop_face(yuvFrame, faceTracks[i].faceRect, frameWidth, frameHeight);
            }
        }
        return bitmaps;
    }

    @Override
    public Bitmap crop_face(byte[] yuv, Rect rect, int width, int height) {
        Rect r = new Rect(rect);
        // The rect is copied and clipped to the frame, and a face lying wholly outside gives null.
        // For example, (-10, 0, 50, 50) on a 640x480 frame is cropped as (0, 0, 50, 50).
        if (yuv == null || !r.intersect(0, 0, width, height)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(yuv, ImageFormat.NV21, width, height, null).compressToJpeg(r, 95, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** The feature of the largest face of a bitmap, or null when it has none. */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap bitmap) {
        if (faceTrack == null || bitmap == null) {
            return null;
        }
        YMFaceTrack track = new YMFaceTrack();
        List<YMFace> faces = track.detectMultiBitmap(bitmap);
        if (faces.isEmpty()) {
            return null;
        }
        float[] r = faces.get(0).getRect();
        // Only faces.get(0) is considered. If it is narrower than picFaceWidthThreshold (90 by
        // default), the result is null.
        if (r[2] < picFaceWidthThreshold) {
            return null;
        }
        // Reads the feature from the same fresh instance that found the faces, so index 0 refers
        // to that face.
        float[] feature = track.getFaceFeature(0);
        if (feature == null) {
            return null;
        }
        Rect rect = new Rect((int) r[0], (int) r[1], (int) (r[0] + r[2]), (int) (r[1] + r[3]));
        return new mipsFaceFeature(toBytes(feature), rect);
    }

    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap bitmap, boolean readPicScore) {
        return mipsGetFeature(bitmap);
    }

    /** The feature of the first face of an NV21 frame of the given width and height. */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] data, int width, int height) {
        return mipsGetFeature(data, width, height, orientation);
    }

    @Override
    public mipsFaceFeature mipsGetFeature(byte[] data, int width, int height, int angle) {
        if (faceTrack == null || data == null) {
            return null;
        }
        YMFaceTrack track = new YMFaceTrack();
        // Unlike the bitmap overload, no width threshold applies to the first face here.
        List<YMFace> faces = track.trackMulti(data, width, height);
        if (faces.isEmpty()) {
            return null;
        }
        float[] r = faces.get(0).getRect();
        float[] feature = track.getFaceFeature(0);
        if (feature == null) {
            return null;
        }
        return new mipsFaceFeature(toBytes(feature), new Rect((int) r[0], (int) r[1], (int) (r[0] + r[2]), (int) (r[1] + r[3])));
    }

    @Override
    public mipsFaceFeature mipsGetFeatureFrDB(int index) {
        return null;
    }

    @Override
    public float mipsVerifyID(mipsFaceFeature mfeatureRegist, mipsFaceFeature mfeatureFetch) {
        if (faceTrack == null || mfeatureRegist == null || mfeatureFetch == null) {
            return 0;
        }
        // The engine's score is taken as a percent and scaled to a fraction so it can be compared
        // with similarityThreshold: 90 becomes 0.9.
        return faceTrack.compareFaceFeatureMix(toFloats(mfeatureRegist.mfaceFeature), toFloats(mfeatureFetch.mfaceFeature)) / 100.0f;
    }

    /** 1 when the frame's face matches the photo's (and the device's validity mark is set), else 0; -1 when either has no face. */
    @Override
    public int mipsVerifyID(byte[] imMipsFaceData, int width, int height, Bitmap imBitmapFace) {
        mipsFaceFeature live = mipsGetFeature(imMipsFaceData, width, height, orientation);
        mipsFaceFeature photo = mipsGetFeature(imBitmapFace);
        if (live == null || photo == null) {
            return -1;
        }
        // The photo's feature is passed first and the live one second. A score equal to
        // similarityThreshold passes.
        return mipsVerifyID(photo, live) >= similarityThreshold && FileUtil.getValidState() ? 1 : 0;
    }

    /** The user id of the enrolled face matching the frame's face, -1 when none does. */
    @Override
    public int mipsVerifyInFaceDB(byte[] imMipsFaceData, int width, int height) {
        return mipsVerifyInFaceDB(mipsGetFeature(imMipsFaceData, width, height, orientation));
    }

    @Override
    public int mipsVerifyInFaceDB(mipsFaceFeature mfeatureFetch) {
        if (faceTrack == null || mfeatureFetch == null || mfeatureFetch.mfaceFeature == null) {
            return -1;
        }
        List<YMPerson> persons = faceTrack.findSimilarPerson(toFloats(mfeatureFetch.mfaceFeature));
        // Only the top candidate counts. Its confidence is in percent, so the default 0.83 needs
        // 83 or more.
        if (persons.isEmpty() || persons.get(0).getConfidence() < similarityThreshold * 100.0f || dataSource == null) {
            return -1;
        }
        // The album's person id is mapped back to the app's user id through DataSource.
        return dataSource.getUserIdByPersonId(persons.get(0).getPerson_id());
    }

    @Override
    public boolean mipsCheckVipIdValid(int id) {
        // True means no user has this id yet, so it is free to enrol. The result is also false
        // when there is no DataSource.
        return dataSource != null && dataSource.getUserByUserId(String.valueOf(id)) == null;
    }

    @Override
    public int initFaceDB(Context context, String version, String path, int max) {
        // Only opens the user mapping if it isn't open yet, and returns 0 either way.
        if (dataSource == null) {
            dataSource = new DataSource(context);
        }
        return 0;
    }

    /** Enrols a feature under user id id: 0 on success, -3 for a used id, -9 when it can't be stored. */
    @Override
    public int addOneFaceToDB(Context context, byte[] featurethat, int id) {
        if (faceTrack == null || featurethat == null || dataSource == null) {
            return -9;
        }
        // A negative id, or one that is already mapped, is refused before the engine is touched.
        if (id < 0 || !mipsCheckVipIdValid(id)) {
            return -3;
        }
        // The person enters the album first. If its mapping row can't be written, it is deleted
        // again, so the album gains no person that lacks a user id.
        int personId = faceTrack.addPerson(toFloats(featurethat));
        User user = new User();
        user.setUser_id(String.valueOf(id));
        user.setPersonId(String.valueOf(personId));
        if (dataSource.insert(user) < 0) {
            faceTrack.deletePerson(personId);
            return -9;
        }
        return 0;
    }

    @Override
    public int addOneFaceToDB(Context context, mipsFaceVipDB vipID) {
        // sourceBitmapFace takes precedence over imagePath. An image file that can't be decoded
        // gives a null bitmap and so -7.
        Bitmap bitmap = vipID.sourceBitmapFace != null ? vipID.sourceBitmapFace : BitmapFactory.decodeFile(vipID.imagePath);
        mipsFaceFeature feature = mipsGetFeature(bitmap);
        if (feature == null) {
            return -7;
        }
        int ret = addOneFaceToDB(context, feature.mfaceFeature, vipID.vipID);
        if (ret == 0) {
            // The index reported back in the database is the user id itself.
            vipID.idxInFaceDB = vipID.vipID;
        }
        return ret;
    }

    @Override
    public int deleteOneFaceFrDB(Context context, int id) {
        if (faceTrack == null || dataSource == null) {
            return -1;
        }
        User user = dataSource.getUserByUserId(String.valueOf(id));
        String personId = user == null ? null : user.getPersonId();
        // An unknown user id gives -1 before anything is deleted.
        if (personId == null) {
            return -1;
        }
        // The album entry is removed using the person id stored at enrolment, and then the mapping
        // row is removed.
        faceTrack.deletePerson(Integer.parseInt(personId));
        dataSource.deleteByUserId(String.valueOf(id));
        return 0;
    }

    @Override
    public int deleteAllFaceFrDB(Context context) {
        if (faceTrack == null || dataSource == null) {
            return -1;
        }
        // Clears the album and the mapping together, so no user id is left pointing at a missing
        // person.
        faceTrack.resetAlbum();
        dataSource.deleteAllUser();
        return 0;
    }

    @Override
    public List<mipsDeleteResult> mipsBulkDeleteFaces(Context context, int[] ids) {
        List<mipsDeleteResult> results = new ArrayList<>();
        // One result per id, in order, each carrying deleteOneFaceFrDB's code of 0 or -1. ids must
        // not be null.
        for (int id : ids) {
            results.add(new mipsDeleteResult(id, deleteOneFaceFrDB(context, id)));
        }
        return results;
    }

    @Override
    public int mipsGetDbFaceCnt() {
        // Counts album entries, which addOneFaceToDB keeps in step with the DataSource rows.
        return faceTrack == null ? 0 : faceTrack.getAlbumSize();
    }

    @Override
    public int saveFaceDB(String path) {
        return 0;
    }

    /** Checks an enrolment photo: its faces and whether the largest passes the photo thresholds (resultCode 0). */
    @Override
    public mipsFaceVerifyInfo verifyVipImage(Bitmap bitmap) {
        mipsFaceVerifyInfo info = new mipsFaceVerifyInfo();
        info.PIC_FACE_WIDTH_THRESHOLD = picFaceWidthThreshold;
        info.PIC_SCORE_THRESHOLD = verifyScoreThreshold;
        info.PIC_ROLL_THRESHOLD = picRollThreshold;
        info.PIC_YAW_THRESHOLD = picYawThreshold;
        info.PIC_PITCH_THRESHOLD = picPitchThreshold;
        info.infoList = new ArrayList<>();
        if (bitmap == null) {
            return info;
        }
        for (YMFace face : new YMFaceTrack().detectMultiBitmap(bitmap)) {
            float[] r = face.getRect();
            // Width alone decides ret. With the default of 90, a face 89.5 wide gets -1.
            int ret = r[2] >= picFaceWidthThreshold ? 0 : -1;
            info.infoList.add(new mipsFaceDetailedInfo(0.99f, 0, 0, 0, r[2], bitmap.getWidth(), bitmap.getHeight(), ret,
                    new Rect((int) r[0], (int) r[1], (int) (r[0] + r[2]), (int) (r[1] + r[3]))));
        }
        info.faceCnt = info.infoList.size();
        // resultCode follows the first face in the engine's order. Two faces where only the second
        // is wide enough give -1.
        info.resultCode = info.faceCnt > 0 && info.infoList.get(0).ret == 0 ? 0 : -1;
        return info;
    }

    /** Counts the photos among the first num paths whose face passes the photo thresholds. */
    @Override
    public int verifyVipImage(String[] paths, int num) {
        int ok = 0;
        // A num larger than the array is clamped. Unreadable paths decode to a null bitmap and
        // count as failures.
        for (int i = 0; i < num && i < paths.length; i++) {
            if (verifyVipImage(BitmapFactory.decodeFile(paths[i])).resultCode == 0) {
                ok++;
            }
        }
        return ok;
    }

    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap bitmapTrack) {
        List<mipsFaceInfoTrack> result = new ArrayList<>();
        if (bitmapTrack != null) {
            for (YMFace face : new YMFaceTrack().detectMultiBitmap(bitmapTrack)) {
                result.add(attributeTrack(face));
            }
        }
        return result;
    }

    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(byte[] data, int width, int height) {
        List<mipsFaceInfoTrack> result = new ArrayList<>();
        if (data != null) {
            for (YMFace face : new YMFaceTrack().trackMulti(data, width, height)) {
                result.add(attributeTrack(face));
            }
        }
        return result;
    }

    private static mipsFaceInfoTrack attributeTrack(YMFace face) {
        // Only the rect, age and gender are filled in, and attributes are marked as set. The
        // liveness and identification fields keep their constructor values.
        mipsFaceInfoTrack t = new mipsFaceInfoTrack(face.getTrackId(), -1, 0);
        float[] r = face.getRect();
        t.faceRect.set((int) r[0], (int) r[1], (int) (r[0] + r[2]), (int) (r[1] + r[3]));
        t.age = face.getAge();
        t.isMale = face.getGender();
        t.flgSetAttr = 1;
        return t;
    }

    @Override
    public int mipsEnableFaceLiveness() {
        // Copies the current livenessMode. A later mipsSetLivenessMode takes effect only after
        // another enable call.
        faceLivenessState = livenessMode;
        return 0;
    }

    @Override
    public void mipsDisableFaceLiveness() {
        faceLivenessState = 0;
    }

    @Override
    public int mipsGetFaceLivenessState() {
        return faceLivenessState;
    }

    @Override
    public void mipsSetFaceVerifyArea(Rect rect) {
        // Takes effect only while faceVerifyAreaEnabled is 1. The worker then requires the whole
        // face to lie inside the area.
        faceVerifyArea = rect;
    }

    @Override
    public Rect mipsGetFaceVerifyArea() {
        return faceVerifyArea;
    }

    /** Resets the verify area to the whole frame. */
    @Override
    public void mipsFaceVerifyAreaAutoReset() {
        // Uses the size of the last frame, so before any frame this is (0, 0, 0, 0), which
        // contains no face.
        faceVerifyArea = new Rect(0, 0, frameWidth, frameHeight);
    }

    /** Clears the verify area until it is set again. */
    @Override
    public void mipsFaceVerifyAreaManuReset() {
        // With null, isInVerifyArea accepts every face.
        faceVerifyArea = null;
    }

    @Override
    public void mipsSetDetectorConfig106() {
        detectorConfig = 106;
    }

    @Override
    public void mipsSetDetectorConfig21() {
        detectorConfig = 21;
    }

    @Override
    public void mipsSetTrackConfig106() {
        trackConfig = 106;
    }

    @Override
    public void mipsSetTrackConfig21() {
        trackConfig = 21;
    }

    @Override
    public void mipsSetTrackLandscape() {
        // Each of these four setters only stores the angle in degrees. The overloads that take no
        // angle then pass it on.
        orientation = 0;
    }

    @Override
    public void mipsSetTrackPortrait() {
        orientation = 90;
    }

    @Override
    public void mipsSetTrackReverseLandscape() {
        orientation = 180;
    }

    @Override
    public void mipsSetTrackReversePortrait() {
        orientation = 270;
    }

    /** Resets the chosen states of the slot of track id index (each argument 1 resets). */
    @Override
    public synchronized void mipsResetTracker(int index, int detectCount, int livenessState, int vipState, int poseState) {
        // index is a track id, not a slot, and an id without a slot is ignored.
        int idx = getFaceInfoIndex(index);
        if (idx < 0) {
            return;
        }
        mipsFaceInfoTrack t = faceTracks[idx];
        if (detectCount == 1) {
            t.livenessDetectedCnt = 0;
            t.vipVerifiedCnt = 0;
        }
        if (livenessState == 1) {
            // Setting the flag back to 0 lets the worker's refresh-0 liveness check run again for
            // this face.
            t.flgSetLiveness = 0;
            t.flgLiveness = 0;
        }
        if (vipState == 1) {
            // With flgSetVIP back at 0 and FaceIdxDB at -1, the worker identifies this face again
            // on a later pass.
            t.flgSetVIP = 0;
            t.FaceIdxDB = -1;
        }
    }

    @Override
    public synchronized String mipsGetTrackerStatus(int i) {
        int idx = getFaceInfoIndex(i);
        if (idx < 0) {
            return null;
        }
        mipsFaceInfoTrack t = faceTracks[idx];
        // Gives null for an untracked id. Otherwise it returns a one-line summary of the slot's
        // counters and flags for logging.
        return "{ YM Status: trackId:" + i + " [Vip: times:" + t.vipVerifiedCnt + " , flag:" + t.flgSetVIP + " , vipid:" + t.FaceIdxDB
                + " ] [Liveness: times:" + t.livenessDetectedCnt + " , flag:" + t.flgSetLiveness + " , liveness:" + t.flgLiveness + " ] }";
    }

    @Override
    public String mipsGetAlgorithmInfo() {
        return "ReadFace YM";
    }

    @Override
    public mipsSdkParameters mipsGetSdkParameters() {
        // 3 is this tracker's sdkType. The arguments must stay in the order of the
        // mipsSdkParameters constructor.
        return new mipsSdkParameters(3, livenessMode, faceVerifyAreaEnabled, faceVerifyArea, vipRollThreshold, vipYawThreshold,
                vipPitchThreshold, vipFaceWidthThreshold, faceScoreThresholdVip, picRollThreshold, picYawThreshold, picPitchThreshold,
                picFaceWidthThreshold, verifyScoreThreshold);
    }

    /** Saves the current frame as a JPEG file at path. */
    @Override
    public void capturePictures(String path) {
        // The frame reference is read once, so a frame stored meanwhile can't swap arrays in the
        // middle of the call.
        byte[] frame = yuvFrame;
        if (frame == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            new YuvImage(frame, ImageFormat.NV21, frameWidth, frameHeight, null).compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), 90, out);
        } catch (IOException e) {
            Log.e(TAG, "capturePictures: " + e);
        }
    }

    @Override
    public void killTread() {
        // The flag is set before the notify, so the woken worker sees it at the top of its loop
        // and exits.
        threadKilled = true;
        if (frameThread != null) {
            synchronized (frameThread) {
                frameThread.notify();
            }
            try {
                // Waits at most one second for the worker. An interrupted wait restores the
                // caller's interrupt status.
                exitLatch.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void mipsUninit() {
        killTread();
        frameThread = null;
        // Only this tracker's reference is cleared. The shared engine stays initialised, so a
        // later mipsInit reuses it without a new licence init.
        faceTrack = null;
    }

    @Override
    public void mipsVerifyInit() {
    }

    // Switches, each 1 on and 0 off.
    int faceAttrState;
    int faceFeatureState;
    int faceMoveDetectState;
    /**
     * With 1, the worker builds each face's rect and requires it to lie inside faceVerifyArea
     * before liveness, identification and collection.
     */
    int faceVerifyAreaEnabled;
    int idFeatureState;
    int idFeatureCropFaceState;
    int mirrorFrame;
    /**
     * With 1, the worker runs attributes on every pass, whatever faceAttrState is, as long as an
     * IR frame is present.
     */
    int refreshFaceAttr;
    /**
     * With 1, both liveness checks run on every pass, whatever faceLivenessState and the slot's
     * flag are.
     */
    int refreshFaceLiveness;
    int refreshFaceRect;
    /**
     * With 1, identification reruns while the slot has no user id, and feature collection outside
     * the identification branch stops.
     */
    int refreshFaceVip;
    int updateKeyPoint;
    /**
     * With 1, the worker identifies faces that pass the width and head-pose limits against the
     * album.
     */
    int vipFaceVerifyState;
    int vipFastMod;
    // Thresholds and settings.
    float moveRatioThreshold = 0.2f;
    float faceScoreThreshold = 0.5f;
    float faceScoreThresholdVip = 0.8f;
    float livenessScoreThreshold = 0.5f;
    float livenessScoreThresholdBinocular = 0.5f;
    float picPitchThreshold = 15f;
    float picRollThreshold = 15f;
    float picYawThreshold = 15f;
    float pitchThreshold = 25f;
    float rollThreshold = 30f;
    float yawThreshold = 30f;
    /**
     * A fraction that is compared with the engine's percent confidences after scaling by 100: 0.83
     * needs 83.
     */
    float similarityThreshold = 0.83f;
    float similarityThresholdMask = 0.75f;
    /**
     * One of the three head-pose limits in the worker's identification check. A face passes only
     * if the absolute pose angle is strictly below each limit.
     */
    float vipPitchThreshold = 15f;
    float vipRollThreshold = 15f;
    float vipYawThreshold = 15f;
    float verifyScoreThreshold = 0.7f;
    int faceWidthThreshold = 90;
    int idProCropFaceBorderwidth = 0;
    /**
     * Liveness needs a face width of at least this many pixels. Identification instead needs a
     * width strictly above vipFaceWidthThreshold.
     */
    int livenessFaceWidthThreshold = 90;
    /**
     * Copied into faceLivenessState by mipsEnableFaceLiveness. 1 selects the engine's own
     * liveness, and values above 1 select the IR-frame check.
     */
    int livenessMode = 1;
    int livenessType = 0;
    /**
     * Number of faces per frame that get a slot. With the default of 1, only the engine's first
     * face is processed.
     */
    int maxFaceTrackCnt = 1;
    int mirrorFrameNum = 1;
    /**
     * Minimum first-face width for the photo paths: mipsGetFeature(Bitmap) and verifyVipImage.
     */
    int picFaceWidthThreshold = 90;
    int vipFaceWidthThreshold = 90;
    int faceMoveDetectRatioMode = 0;
    int faceMoveDetectTimer = 0;
    int maxLivenessDetectCnt = 3;
    int maxVipVerifyCnt = 3;
    int trackPeriod = 7;
    int detectorConfig = 0;
    int trackConfig = 0;

    @Override
    public void mipsEnableFaceAttr() {
        faceAttrState = 1;
    }

    @Override
    public void mipsDisableFaceAttr() {
        faceAttrState = 0;
    }

    @Override
    public int mipsGetFaceAttrState() {
        return faceAttrState;
    }

    @Override
    public void mipsEnableFaceFeature() {
        faceFeatureState = 1;
    }

    @Override
    public void mipsDisableFaceFeature() {
        faceFeatureState = 0;
    }

    @Override
    public int mipsGetFaceFeatureState() {
        return faceFeatureState;
    }

    @Override
    public void mipsEnableFaceMoveDetect() {
        faceMoveDetectState = 1;
    }

    @Override
    public void mipsDisableFaceMoveDetect() {
        faceMoveDetectState = 0;
    }

    @Override
    public int mipsGetFaceMoveDetectState() {
        return faceMoveDetectState;
    }

    @Override
    public void mipsEnableFaceVerifyArea() {
        faceVerifyAreaEnabled = 1;
    }

    @Override
    public void mipsDisableFaceVerifyArea() {
        faceVerifyAreaEnabled = 0;
    }

    @Override
    public int mipsGetFaceVerifyAreaState() {
        return faceVerifyAreaEnabled;
    }

    @Override
    public void mipsEnableIDFeature() {
        idFeatureState = 1;
    }

    @Override
    public void mipsDisableIDFeature() {
        idFeatureState = 0;
    }

    @Override
    public int mipsGetIDFeatureState() {
        return idFeatureState;
    }

    @Override
    public void mipsEnableIDFeatureCropFace() {
        idFeatureCropFaceState = 1;
    }

    @Override
    public void mipsDisableIDFeatureCropFace() {
        idFeatureCropFaceState = 0;
    }

    @Override
    public int mipsGetIDFeatureCropFaceState() {
        return idFeatureCropFaceState;
    }

    @Override
    public void mipsEnableMirrorFrame() {
        mirrorFrame = 1;
    }

    @Override
    public void mipsDisableMirrorFrame() {
        mirrorFrame = 0;
    }

    @Override
    public void mipsEnableRefreshFaceAttr() {
        refreshFaceAttr = 1;
    }

    @Override
    public void mipsDisableRefreshFaceAttr() {
        refreshFaceAttr = 0;
    }

    @Override
    public void mipssDisableRefreshFaceAttr() {
        refreshFaceAttr = 0;
    }

    @Override
    public int mipsGetRefreshFaceAttrState() {
        return refreshFaceAttr;
    }

    @Override
    public void mipsEnableRefreshFaceLiveness() {
        // With 1, the liveness checks ignore faceLivenessState, so they run even while liveness is
        // disabled.
        refreshFaceLiveness = 1;
    }

    @Override
    public void mipsDisableRefreshFaceLiveness() {
        refreshFaceLiveness = 0;
    }

    @Override
    public int mipsGetRefreshFaceLivenessState() {
        return refreshFaceLiveness;
    }

    @Override
    public void mipsEnableRefreshFaceRect() {
        refreshFaceRect = 1;
    }

    @Override
    public void mipsDisableRefreshFaceRect() {
        refreshFaceRect = 0;
    }

    @Override
    public void mipsEnableRefreshFaceVIP() {
        // With 1, faces are identified again until they map to a user id, and the separate feature
        // collection is skipped.
        refreshFaceVip = 1;
    }

    @Override
    public void mipsDisableRefreshFaceVIP() {
        refreshFaceVip = 0;
    }

    @Override
    public int mipsGetRefreshFaceVIPState() {
        return refreshFaceVip;
    }

    @Override
    public void mipsEnableUpdataKeyPoint() {
        updateKeyPoint = 1;
    }

    @Override
    public void mipsDisableUpdataKeyPoint() {
        updateKeyPoint = 0;
    }

    @Override
    public void mipsEnableVipFaceVerify() {
        vipFaceVerifyState = 1;
    }

    @Override
    public void mipsDisableVipFaceVerify() {
        vipFaceVerifyState = 0;
    }

    @Override
    public int mipsGetVipFaceVerifyState() {
        return vipFaceVerifyState;
    }

    @Override
    public void mipsEnableVipFastMod() {
        vipFastMod = 1;
    }

    @Override
    public void mipsDisableVipFastMod() {
        vipFastMod = 0;
    }

    @Override
    public int mipsGetVipFastMod() {
        return vipFastMod;
    }

    @Override
    public void mipsSetFaceMoveRitio_THRESHOLD(float value) {
        moveRatioThreshold = value;
    }

    @Override
    public float mipsGetFaceMoveRitio_THRESHOLD() {
        return moveRatioThreshold;
    }

    @Override
    public void mipsSetFaceScoreThrehold(float value) {
        faceScoreThreshold = value;
    }

    @Override
    public float mipsGetFaceScoreThrehold() {
        return faceScoreThreshold;
    }

    @Override
    public void mipsSetFaceScoreThreholdVIP(float value) {
        faceScoreThresholdVip = value;
    }

    @Override
    public float mipsGetFaceScoreThreholdVIP() {
        return faceScoreThresholdVip;
    }

    @Override
    public void mipsSetLivenessScoreThrehold(float value) {
        livenessScoreThreshold = value;
    }

    @Override
    public float mipsGetLivenessScoreThrehold() {
        return livenessScoreThreshold;
    }

    @Override
    public void mipsSetLivenessScoreThreholdBinocular(float value) {
        livenessScoreThresholdBinocular = value;
    }

    @Override
    public float mipsGetLivenessScoreThreholdBinocular() {
        return livenessScoreThresholdBinocular;
    }

    @Override
    public void mipsSetPicPitchAngle(float value) {
        picPitchThreshold = value;
    }

    @Override
    public float mipsGetPicPitchAngle() {
        return picPitchThreshold;
    }

    @Override
    public void mipsSetPicRollAngle(float value) {
        picRollThreshold = value;
    }

    @Override
    public float mipsGetPicRollAngle() {
        return picRollThreshold;
    }

    @Override
    public void mipsSetPicYawAngle(float value) {
        picYawThreshold = value;
    }

    @Override
    public float mipsGetPicYawAngle() {
        return picYawThreshold;
    }

    @Override
    public void mipsSetPitchAngle(float value) {
        pitchThreshold = value;
    }

    @Override
    public float mipsGetPitchAngle() {
        return pitchThreshold;
    }

    @Override
    public void mipsSetRollAngle(float value) {
        rollThreshold = value;
    }

    @Override
    public float mipsGetRollAngle() {
        return rollThreshold;
    }

    @Override
    public void mipsSetYawAngle(float value) {
        yawThreshold = value;
    }

    @Override
    public float mipsGetYawAngle() {
        return yawThreshold;
    }

    @Override
    public void mipsSetSimilarityThrehold(float value) {
        // Expects a fraction such as 0.83, not a percent.
        similarityThreshold = value;
    }

    @Override
    public float mipsGetSimilarityThrehold() {
        return similarityThreshold;
    }

    @Override
    public void mipsSetSimilarityThreholdMask(float value) {
        similarityThresholdMask = value;
    }

    @Override
    public float mipsGetSimilarityThreholdMask() {
        return similarityThresholdMask;
    }

    @Override
    public void mipsSetVIPPitchAngle(float value) {
        vipPitchThreshold = value;
    }

    @Override
    public float mipsGetVIPPitchAngle() {
        return vipPitchThreshold;
    }

    @Override
    public void mipsSetVIPRollAngle(float value) {
        vipRollThreshold = value;
    }

    @Override
    public float mipsGetVIPRollAngle() {
        return vipRollThreshold;
    }

    @Override
    public void mipsSetVIPYawAngle(float value) {
        vipYawThreshold = value;
    }

    @Override
    public float mipsGetVIPYawAngle() {
        return vipYawThreshold;
    }

    @Override
    public void mipsSetVerifyScoreThrehold(float value) {
        verifyScoreThreshold = value;
    }

    @Override
    public float mipsGetVerifyScoreThrehold() {
        return verifyScoreThreshold;
    }

    @Override
    public void mipsSetFaceWidthThrehold(int value) {
        faceWidthThreshold = value;
    }

    @Override
    public int mipsGetFaceWidthThrehold() {
        return faceWidthThreshold;
    }

    @Override
    public void mipsSetIDProCropFaceBorderwidth(int value) {
        idProCropFaceBorderwidth = value;
    }

    @Override
    public int mipsGetIDProCropFaceBorderwidth() {
        return idProCropFaceBorderwidth;
    }

    @Override
    public void mipsSetLivenessFaceWidthThrehold(int value) {
        livenessFaceWidthThreshold = value;
    }

    @Override
    public int mipsGetLivenessFaceWidthThrehold() {
        return livenessFaceWidthThreshold;
    }

    @Override
    public void mipsSetLivenessMode(int value) {
        // Takes effect only at the next mipsEnableFaceLiveness.
        livenessMode = value;
    }

    @Override
    public int mipsGetLivenessMode() {
        return livenessMode;
    }

    @Override
    public void mipsSetLivenessType(int value) {
        livenessType = value;
    }

    @Override
    public int mipsGetLivenessType() {
        return livenessType;
    }

    @Override
    public void mipsSetMaxFaceTrackCnt(int value) {
        // Applies from the next frame. Slots that faces past the new limit already hold stay until
        // their track ends, but their rects are no longer updated.
        maxFaceTrackCnt = value;
    }

    @Override
    public int mipsGetMaxFaceTrackCnt() {
        return maxFaceTrackCnt;
    }

    @Override
    public void mipsSetMirrorFrameNum(int value) {
        mirrorFrameNum = value;
    }

    @Override
    public int mipsGetMirrorFrameNum() {
        return mirrorFrameNum;
    }

    @Override
    public void mipsSetPicFaceWidthThrehold(int value) {
        picFaceWidthThreshold = value;
    }

    @Override
    public int mipsGetPicFaceWidthThrehold() {
        return picFaceWidthThreshold;
    }

    @Override
    public void mipsSetVIPDetectFaceWidthThrehold(int value) {
        vipFaceWidthThreshold = value;
    }

    @Override
    public int mipsGetVIPDetectFaceWidthThrehold() {
        return vipFaceWidthThreshold;
    }

    @Override
    public void mipsSetFaceMoveDetectRatioMode(int value) {
        faceMoveDetectRatioMode = value;
    }

    @Override
    public int mipsGetFaceMoveDetectRatioMode() {
        return faceMoveDetectRatioMode;
    }

    @Override
    public void mipsSetFaceMoveDetectTimer(int value) {
        faceMoveDetectTimer = value;
    }

    @Override
    public int mipsGetFaceMoveDetectTimer() {
        return faceMoveDetectTimer;
    }

    @Override
    public void mipsSetMaxLivenessDetectCnt(int value) {
        maxLivenessDetectCnt = value;
    }

    @Override
    public int mipsGetLivenessDetectCnt() {
        return maxLivenessDetectCnt;
    }

    @Override
    public void mipsSetMaxVipVerifyCntThrehold(int value) {
        maxVipVerifyCnt = value;
    }

    @Override
    public int mipsGetVipVerifyCntThrehold() {
        return maxVipVerifyCnt;
    }

    @Override
    public void mipsSetTrackPeriod(int value) {
        trackPeriod = value;
    }

    @Override
    public void mipsSetDetectorConfig(int value) {
        detectorConfig = value;
    }

    @Override
    public void mipsSetTrackConfig(int value) {
        trackConfig = value;
    }
}
