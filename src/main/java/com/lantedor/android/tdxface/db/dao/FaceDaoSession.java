/*
 * Builds one DAO per entity for a single session from the configurations that DaoMaster
 * registered. The constructor clones each shared DaoConfig and gives the clone this session's
 * identity scope, then builds the DAOs on those clones. It registers each entity class so the
 * session's generic entity calls reach the matching DAO. Callers mostly reach the DAOs through the
 * getters, which return the same instances for the whole life of the session.
 */
package com.lantedor.android.tdxface.db.dao;

import com.lantedor.android.tdxface.db.AdInfo;
import com.lantedor.android.tdxface.db.FaceFeature;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.PersonPasstime;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class FaceDaoSession extends AbstractDaoSession {

    /**
     * Private per-session copies of the shared configurations, holding this session's identity
     * scope and nothing else.
     */
    private final DaoConfig faceFeatureConfig;
    private final DaoConfig faceInfoConfig;
    private final DaoConfig faceRecognitionRecordConfig;
    private final DaoConfig personInfoConfig;
    private final DaoConfig personPasstimeConfig;
    private final DaoConfig adInfoConfig;

    /**
     * Built once in the constructor and never replaced, so every caller of a getter works with the
     * same DAO and the same cache.
     */
    private final FaceFeatureDao faceFeatureDao;
    private final FaceInfoDao faceInfoDao;
    private final FaceRecognitionRecordDao faceRecognitionRecordDao;
    private final PersonInfoDao personInfoDao;
    private final PersonPasstimeDao personPasstimeDao;
    private final AdInfoDao adInfoDao;

    public FaceDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map belongs to DaoMaster and is shared by every session it opens, so cloning before
        // initIdentityScope keeps this session's entity cache apart from others. A class missing
        // from the map makes get return null, and clone then throws NullPointerException.
        faceFeatureConfig = daoConfigMap.get(FaceFeatureDao.class).clone();
        faceFeatureConfig.initIdentityScope(type);

        faceInfoConfig = daoConfigMap.get(FaceInfoDao.class).clone();
        faceInfoConfig.initIdentityScope(type);

        faceRecognitionRecordConfig = daoConfigMap.get(FaceRecognitionRecordDao.class).clone();
        faceRecognitionRecordConfig.initIdentityScope(type);

        personInfoConfig = daoConfigMap.get(PersonInfoDao.class).clone();
        personInfoConfig.initIdentityScope(type);

        personPasstimeConfig = daoConfigMap.get(PersonPasstimeDao.class).clone();
        personPasstimeConfig.initIdentityScope(type);

        adInfoConfig = daoConfigMap.get(AdInfoDao.class).clone();
        adInfoConfig.initIdentityScope(type);

        // DAOs are built only after all six configurations are prepared, and each is given this
        // session so it can reach the others through it.
        faceFeatureDao = new FaceFeatureDao(faceFeatureConfig, this);
        faceInfoDao = new FaceInfoDao(faceInfoConfig, this);
        faceRecognitionRecordDao = new FaceRecognitionRecordDao(faceRecognitionRecordConfig, this);
        personInfoDao = new PersonInfoDao(personInfoConfig, this);
        personPasstimeDao = new PersonPasstimeDao(personPasstimeConfig, this);
        adInfoDao = new AdInfoDao(adInfoConfig, this);

        // These keys route the session's generic entity calls to a DAO. AdInfo entities go
        // to adInfoDao.
        registerDao(FaceFeature.class, faceFeatureDao);
        registerDao(FaceInfo.class, faceInfoDao);
        registerDao(FaceRecognitionRecord.class, faceRecognitionRecordDao);
        registerDao(PersonInfo.class, personInfoDao);
        registerDao(PersonPasstime.class, personPasstimeDao);
        registerDao(AdInfo.class, adInfoDao);
    }
    
    /**
     * Returns the instance built in the constructor, so repeated calls hand out the same DAO and
     * identity cache.
     */
    public FaceInfoDao getFaceInfoDao() {
        return faceInfoDao;
    }

    public FaceRecognitionRecordDao getFaceRecognitionRecordDao() {
        return faceRecognitionRecordDao;
    }

    public PersonInfoDao getPersonInfoDao() {
        return personInfoDao;
    }

    public PersonPasstimeDao getPersonPasstimeDao() {
        return personPasstimeDao;
    }

    public AdInfoDao getAdInfoDao() {
        return adInfoDao;
    }
}
