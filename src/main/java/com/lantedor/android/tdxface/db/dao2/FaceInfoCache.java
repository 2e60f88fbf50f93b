/*
 * Persists face records for people and keeps the face SDK's registered faces in step with the
 * database. saveFace checks the person id, the person's existence through PersonCache and a limit
 * of three faces per person before writing. Whenever it rejects or fails, it removes the face and
 * token from FaceSdkHolder, so the SDK does not keep a face that has no row. Lookups by face id
 * and by face token use one SessionStore under separate key prefixes, alongside a cached "full"
 * flag for each person. Deleting a face clears its row, its image file, all three cache keys and
 * its SDK entries together.
 */
package com.lantedor.android.tdxface.db.dao2;

import android.util.Pair;

import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.IdGenerator;
import com.lantedor.android.core.util.SessionStore;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao.FaceInfoDao;
import com.lantedor.android.tdxface.face2.FaceSdkHolder;

import java.util.List;

public class FaceInfoCache {
    private static FaceInfoCache instance;
    /**
     * The three key prefixes "m_face_id_", "m_face_token_" and "m_face_limited_size_" keep face-id
     * entries, token entries and per-person Boolean flags apart within the one store.
     */
    private static final SessionStore cache = SessionStore.getInstance(20000);
    private static FaceInfoDao faceInfoDao = DatabaseManager.getDaoSession().getFaceInfoDao();

    private FaceInfoCache() {
    }

    public static synchronized FaceInfoCache getInstance() {
        if (instance == null) {
            instance = new FaceInfoCache();
        }
        return instance;
    }

    private List<FaceInfo> loadAll() {
        return faceInfoDao.loadAll();
    }

    /**
     * Checks run in this order: person id present, person exists, person not full, then face id
     * assigned or checked for duplicates. Only the duplicate case returns true without touching
     * the SDK, because that face is already stored.
     */
    public Pair<Boolean, String> saveFace(FaceInfo faceInfo) {
        try {
            if (StringUtils2.isEmpty(faceInfo.getPersonId())) {
                FaceSdkHolder.getInstance().removeFace(faceInfo.getFaceToken());
                FaceSdkHolder.getInstance().removeToken(faceInfo.getFaceToken());
                return Pair.create(false, "personId is not empty");
            }
            PersonInfo dbPerson = PersonCache.getInstance().getByPersonId(faceInfo.getPersonId());
            if (dbPerson == null) {
                FaceSdkHolder.getInstance().removeFace(faceInfo.getFaceToken());
                FaceSdkHolder.getInstance().removeToken(faceInfo.getFaceToken());
                return Pair.create(false, "person is null");
            }
            // The flag comes from isPersonFull and may be cached. It stays correct because every
            // save and delete in this class removes the person's flag key.
            if (isPersonFull(faceInfo.getPersonId())) {
                // 人脸已满，一个人最多3个人脸
                FaceSdkHolder.getInstance().removeFace(faceInfo.getFaceToken());
                FaceSdkHolder.getInstance().removeToken(faceInfo.getFaceToken());
                return Pair.create(false, "each person can only add 3 faces");
            }
            if (StringUtils2.isBlank(faceInfo.getFaceId())) {
                faceInfo.setFaceId(IdGenerator.nextId());
            } else {
                FaceInfo dbFaceInfo = getByFaceId(faceInfo.getFaceId());
                if (dbFaceInfo != null) {
                    // 该人脸已经存在，不用再重复保存
                    return Pair.create(true, "faceId already exists");
                }
            }
            if (faceInfo.getCreateTime() == null) {
                faceInfo.setCreateTime(DateUtils.now());
            }
            faceInfoDao.save(faceInfo);
            // Clearing the flag makes the next isPersonFull call recount; for example, a person
            // cached as not full with two faces now has three, and the recount gives true.
            cache.remove("m_face_limited_size_" + faceInfo.getPersonId());
            return Pair.create(true, faceInfo.getFaceId());
        } catch (Exception ex) {
            ex.printStackTrace();
            // 保存失败，则需要删除人脸token
            FaceSdkHolder.getInstance().removeFace(faceInfo.getFaceToken());
            FaceSdkHolder.getInstance().removeToken(faceInfo.getFaceToken());
            return Pair.create(false, ex.getMessage());
        }
    }

    /**
     * Blank ids return null without touching the store. A database miss is not cached, so repeated
     * lookups for an absent id query the database each time.
     */
    public FaceInfo getByFaceId(String faceId) {
        if (StringUtils2.isBlank(faceId)) {
            return null;
        }
        FaceInfo cacheFaceInfo = (FaceInfo) cache.get("m_face_id_" + faceId);
        if (cacheFaceInfo != null) {
            return cacheFaceInfo;
        }
        FaceInfo faceInfo = faceInfoDao.queryBuilder().where(FaceInfoDao.Properties.faceId.eq(faceId)).unique();
        if (faceInfo != null) {
            cache.put("m_face_id_" + faceId, faceInfo);
        }
        return faceInfo;
    }

    /**
     * Counts by loading every face row into memory and taking the list size.
     */
    public long count() {
        List<FaceInfo> faceInfos = loadAll();
        if (faceInfos == null) {
            return 0;
        }
        return faceInfos.size();
    }

    public FaceInfo getByFaceToken(String faceToken) {
        if (StringUtils2.isBlank(faceToken)) {
            return null;
        }
        FaceInfo cacheFaceInfo = (FaceInfo) cache.get("m_face_token_" + faceToken);
        if (cacheFaceInfo != null) {
            return cacheFaceInfo;
        }
        // Several rows can share a token; ordering by createTime descending makes the newest one
        // the result and the one that gets cached.
        List<FaceInfo> faceInfoList = faceInfoDao.queryBuilder().where(FaceInfoDao.Properties.faceToken.eq(faceToken)).orderDesc(FaceInfoDao.Properties.createTime).list();
        if (faceInfoList == null || faceInfoList.isEmpty()) {
            return null;
        }
        FaceInfo faceInfo = faceInfoList.get(0);
        if (faceInfo != null) {
            cache.put("m_face_token_" + faceToken, faceInfo);
        }
        return faceInfo;
    }


    public List<FaceInfo> listByPersonId(String personId) {
        return faceInfoDao.queryBuilder().where(FaceInfoDao.Properties.personId.eq(personId)).orderDesc(FaceInfoDao.Properties.createTime).list();
    }

    public String getPersonIdByToken(String faceToken) {
        FaceInfo faceInfo = getByFaceToken(faceToken);
        if (faceInfo != null) {
            return faceInfo.getPersonId();
        }
        return null;
    }

    /**
     * A person is full at three or more faces. The result, true or false, stays cached until a
     * save or delete for that person clears it.
     */
    public Boolean isPersonFull(String personId) {
        Boolean cacheFlag = (Boolean) cache.get("m_face_limited_size_" + personId);
        if (cacheFlag != null) {
            return cacheFlag;
        }
        List<FaceInfo> faceInfos = listByPersonId(personId);
        Boolean flag = faceInfos != null && faceInfos.size() >= 3;
        cache.put("m_face_limited_size_" + personId, flag);
        return flag;
    }

    public void deleteByFaceId(String faceId) {
        FaceInfo faceInfo = getByFaceId(faceId);
        if (faceInfo != null) {
            faceInfoDao.delete(faceInfo);
            // 删除人脸图片文件
            FileUtils.deleteFile(faceInfo.getImgPath());
            // 删除缓存
            cache.remove("m_face_id_" + faceInfo.getFaceId());
            cache.remove("m_face_token_" + faceInfo.getFaceToken());
            cache.remove("m_face_limited_size_" + faceInfo.getPersonId());
            FaceSdkHolder.getInstance().removeFace(faceInfo.getFaceToken());
            FaceSdkHolder.getInstance().removeToken(faceInfo.getFaceToken());
        }
    }

    /**
     * Each face of the person gets the same cleanup as in deleteByFaceId; an empty result returns
     * without changes.
     */
    public void deleteByPersonId(String personId) {
        List<FaceInfo> faceInfoList = listByPersonId(personId);
        if (faceInfoList == null || faceInfoList.size() < 1) {
            return;
        }
        for (FaceInfo faceInfo : faceInfoList) {
            faceInfoDao.delete(faceInfo);
            FileUtils.deleteFile(faceInfo.getImgPath());
            // 删除缓存
            cache.remove("m_face_id_" + faceInfo.getFaceId());
            cache.remove("m_face_token_" + faceInfo.getFaceToken());
            cache.remove("m_face_limited_size_" + faceInfo.getPersonId());
            FaceSdkHolder.getInstance().removeFace(faceInfo.getFaceToken());
            FaceSdkHolder.getInstance().removeToken(faceInfo.getFaceToken());
        }
    }

}
