/*
 * Stores advertisement records in the greenDAO AdInfo table and keeps recently read records in a
 * shared SessionStore keyed by "m_ad_id_" plus the id. saveAd fills in defaults, then either
 * updates the row found through getByAdId or saves a new one. getByAdId checks the store before
 * querying and fills it on a database hit. Deletion goes through deleteByIds, which calls
 * deleteAll or the per-id deleteByAdId; each removal drops the row, the image file at its path and
 * the matching store entry. The instance is a lazily created singleton, while the DAO and the
 * store are static and shared by every caller.
 */
package com.lantedor.android.tdxface.db.dao2;

import android.util.Pair;

import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.IdGenerator;
import com.lantedor.android.core.util.SessionStore;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.db.AdInfo;
import com.lantedor.android.tdxface.db.dao.AdInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class AdInfoCache {
    private static AdInfoCache instance;
    private static final SessionStore cache = SessionStore.getInstance(100);

    /**
     * The DAO is fetched once when the class is initialised, so DatabaseManager must have its
     * session ready before this class is first used.
     */
    private static AdInfoDao adInfoDao = DatabaseManager.getDaoSession().getAdInfoDao();

    private AdInfoCache() {
    }

    /**
     * Synchronized so that two threads calling this at the same moment cannot create two
     * instances.
     */
    public static synchronized AdInfoCache getInstance() {
        if (instance == null) {
            instance = new AdInfoCache();
        }
        return instance;
    }

    /**
     * Returns (true, name) on insert or update and (false, message) on a rejected name or any
     * thrown exception, so callers must check the first element rather than expect an exception.
     */
    public Pair<Boolean, String> saveAd(AdInfo adInfo) {
        try {
            if (StringUtils2.isEmpty(adInfo.getName())) {
                return Pair.create(false, "adId is not empty");
            }
            if (StringUtils2.isBlank(adInfo.getName())) {
                adInfo.setName(IdGenerator.nextId());
            }
            // Defaults apply only to null fields: a record with no status gets 10 and one with no
            // creation time gets DateUtils.now(), while supplied values are kept.
            if (adInfo.getStatus() == null) {
                adInfo.setStatus(10);
            }
            if (adInfo.getCreateTime() == null) {
                adInfo.setCreateTime(DateUtils.now());
            }
            // The existing record may be the same object held in the store, so the setters below
            // also change the cached copy in place.
            AdInfo dbAd = getByAdId(adInfo.getName());
            if (dbAd != null) {
                // 已存在，需要更新
                dbAd.setType(adInfo.getType());
                dbAd.setImgPath(adInfo.getImgPath());
                dbAd.setStatus(adInfo.getStatus());
                adInfoDao.update(dbAd);
            } else {
                // 不存在，需要保存
                adInfoDao.save(adInfo);
            }
            return Pair.create(true, adInfo.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Pair.create(false, ex.getMessage());
        }
    }

    public AdInfo getByAdId(String adId) {
        if (StringUtils2.isBlank(adId)) {
            return null;
        }
        AdInfo cacheAdInfo = (AdInfo) cache.get("m_ad_id_" + adId);
        if (cacheAdInfo != null) {
            return cacheAdInfo;
        }
        AdInfo dbAd = adInfoDao.queryBuilder().where(AdInfoDao.Properties.adId.eq(adId)).unique();
        if (dbAd != null) {
            cache.put("m_ad_id_" + adId, dbAd);
        }
        return dbAd;
    }

    public List<AdInfo> listAds(Integer type, Integer limit) {
        QueryBuilder<AdInfo> queryBuilder = adInfoDao.queryBuilder().where(AdInfoDao.Properties.adType.eq(type)).orderAsc(AdInfoDao.Properties.sort);
        // A null, zero or negative limit returns every matching row; for example, limit 5 returns
        // the first five rows by ascending sort.
        if (limit != null && limit > 0) {
            queryBuilder.limit(limit);
        }
        return queryBuilder.list();
    }
    
    public List<AdInfo> loadAll() {
        return adInfoDao.loadAll();
    }


    private void deleteAll() {
        List<AdInfo> listAll = loadAll();
        if (listAll != null && listAll.size() > 0) {
            for (AdInfo ad : listAll) {
                adInfoDao.delete(ad);
                // 删除广告相关文件
                FileUtils.deleteFile(ad.getImgPath());
                // 删除缓存
                cache.remove("m_ad_id_" + ad.getName());
            }
        }
    }

    private void deleteByAdId(String adId) {
        AdInfo dbAd = getByAdId(adId);
        if (dbAd != null) {
            adInfoDao.delete(dbAd);
            // 删除广告相关文件
            FileUtils.deleteFile(dbAd.getImgPath());
            // 删除缓存
            cache.remove("m_ad_id_" + dbAd.getName());
        }
    }

    /**
     * adIds must be non-null. "-1" removes every ad; otherwise "a1,a2" deletes a1 and then a2, and
     * blank pieces find nothing in getByAdId and are skipped.
     */
    public void deleteByIds(String adIds) {
        if ("-1".equals(adIds)) {
            deleteAll();
            return;
        }
        String[] adIdArray = adIds.split(",");
        if (adIdArray.length <= 0) {
            return;
        }
        for (String adId : adIdArray) {
            deleteByAdId(adId);
        }
    }
}
