/*
 * Manages person records and each person's daily pass periods in greenDAO. Persons are cached in a
 * SessionStore keyed by "m_person_id_", and a separate named store holds each person's pass-period
 * list. Writes to a person go through update and then evict the cached entry, so the next
 * getByPersonId rereads the row. Deletes remove the row, evict it, and call
 * FaceInfoCache.deleteByPersonId and deletePasstimes so that no faces or periods remain for the
 * id. Pass periods are capped at three per person and are checked by isWithinPasstime, which
 * treats a person with no periods as always allowed.
 */
package com.lantedor.android.tdxface.db.dao2;

import android.util.Pair;

import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.IdGenerator;
import com.lantedor.android.core.util.SessionStore;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.PersonPasstime;
import com.lantedor.android.tdxface.db.dao.PersonInfoDao;
import com.lantedor.android.tdxface.db.dao.PersonPasstimeDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.query.QueryBuilder;

public class PersonCache {

    private static PersonCache instance;
    private static final SessionStore cache = SessionStore.getInstance(10000);

    private static PersonInfoDao personInfoDao = DatabaseManager.getDaoSession().getPersonInfoDao();
    private static PersonPasstimeDao passtimeDao = DatabaseManager.getDaoSession().getPersonPasstimeDao();

    private PersonCache() {
    }

    public static synchronized PersonCache getInstance() {
        if (instance == null) {
            instance = new PersonCache();
        }
        return instance;
    }

    private List<PersonInfo> listExpired() {
        long currentTime = DateUtils.now();
        // Rows whose expireTime is null never match this comparison in SQL, so clearExpireTime
        // exempts a person from the expiry sweep.
        return personInfoDao.queryBuilder().where(
                PersonInfoDao.Properties.expireTime.le(currentTime)
        ).list();
    }

    @SuppressWarnings("unchecked")
    private List<PersonPasstime> listPasstimes(String personId) {
        // The store is looked up by name on every use; savePasstime, deletePasstimes and
        // clearPasstimes reach the same named store to evict entries or clear it.
        SessionStore personPasstimeCache = SessionStore.getInstance("m_person_passtime", 10000);
        List<PersonPasstime> cacheList = (List<PersonPasstime>) personPasstimeCache.get("m_person_passtime_list_" + personId);
        // An empty cached list counts as a miss, so a person with no periods is queried again on
        // every call.
        if (cacheList != null && cacheList.size() > 0) {
            return cacheList;
        }
        List<PersonPasstime> passtimes = passtimeDao.queryBuilder().where(PersonPasstimeDao.Properties.personId.eq(personId)).list();
        if (passtimes == null) {
            passtimes = new ArrayList<>(3);
        }
        personPasstimeCache.put("m_person_passtime_list_" + personId, passtimes);
        return passtimes;
    }

    /**
     * A blank id creates a new person with a generated id. A known id copies name, idCard and
     * expireTime onto the stored row and updates it, returning true with a fixed message instead
     * of the id. An unknown non-blank id is saved with that id.
     */
    public Pair<Boolean, String> savePerson(PersonInfo personInfo) {
        try {
            if (StringUtils2.isBlank(personInfo.getPersonId())) {
                // PersonId为空，新增一个，此时需要保存
                personInfo.setPersonId(IdGenerator.nextId());
            } else {
                PersonInfo dbPerson = getByPersonId(personInfo.getPersonId());
                if (dbPerson != null) {
                    dbPerson.setName(personInfo.getName());
                    dbPerson.setIdCard(personInfo.getIdCard());
                    dbPerson.setExpireTime(personInfo.getExpireTime());
                    updatePerson(dbPerson);
                    return Pair.create(true, "personId already exists");
                }
            }
            personInfoDao.save(personInfo);
            return Pair.create(true, personInfo.getPersonId());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Pair.create(false, ex.getMessage());
        }
    }

    public Pair<Boolean, String> createPerson(String personId, String name, String idCard) {
        if (StringUtils2.isEmpty(name)) {
            return Pair.create(false, "name is null");
        }
        PersonInfo personInfo = new PersonInfo();
        personInfo.setPersonId(personId);
        personInfo.setName(name);
        personInfo.setIdCard(idCard);
        return savePerson(personInfo);
    }

    public PersonInfo getPerson(String idValue) {
        PersonInfo personInfo = getByPersonId(idValue);
        if (personInfo != null) {
            return personInfo;
        }
        return getByIdCard(idValue);
    }

    /**
     * personIds is compared as one whole value, not split. start is a page index, so start 2 with
     * limit 20 skips 40 rows and returns rows 41 to 60, newest first.
     */
    public List<PersonInfo> pagePersons(String personIds, int start, int limit) {
        QueryBuilder<PersonInfo> queryBuilder = personInfoDao.queryBuilder();
        if (!"-1".equals(personIds)) {
            queryBuilder.where(PersonInfoDao.Properties.personId.eq(personIds));
        }
        queryBuilder.orderDesc(PersonInfoDao.Properties.createTime);
        queryBuilder.offset(start * limit).limit(limit);
        return queryBuilder.list();
    }

    public List<PersonInfo> listPersons(String personIds, Integer limit) {
        QueryBuilder<PersonInfo> queryBuilder = personInfoDao.queryBuilder();
        if (!"-1".equals(personIds)) {
            queryBuilder.where(PersonInfoDao.Properties.personId.eq(personIds));
        }
        queryBuilder.orderDesc(PersonInfoDao.Properties.createTime);
        // Any non-null limit is applied as given, with no check for zero or negative values.
        if (limit != null) {
            queryBuilder.limit(limit);
        }
        return queryBuilder.list();
    }

    /**
     * Silently ignores a record missing its person id, start or end time, one whose person does
     * not exist, and one for a person who already has three periods.
     */
    public void savePasstime(PersonPasstime personPasstime) {
        try {
            if (StringUtils2.isEmpty(personPasstime.getPersonId())) {
                return;
            }
            if (StringUtils2.isEmpty(personPasstime.getStartTime())) {
                return;
            }
            if (StringUtils2.isEmpty(personPasstime.getEndTime())) {
                return;
            }
            PersonInfo dbPerson = PersonCache.getInstance().getByPersonId(personPasstime.getPersonId());
            if (dbPerson == null) {
                return;
            }
            List<PersonPasstime> existPasstimes = listPasstimes(personPasstime.getPersonId());
            if (existPasstimes != null && existPasstimes.size() >= 3) {
                return;
            }
            // The store entry below is evicted only after a save or after an exception; the early
            // returns above leave it untouched.
            passtimeDao.save(personPasstime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SessionStore personPasstimeCache = SessionStore.getInstance("m_person_passtime", 10000);
        personPasstimeCache.remove("m_person_passtime_list_" + personPasstime.getPersonId());
    }

    /**
     * expireTime must be non-null because getTime is called on it. The cache entry is evicted so
     * that later reads see the new value.
     */
    public void setExpireTime(String personId, Date expireTime) {
        PersonInfo dbPerson = getByPersonId(personId);
        if (dbPerson != null) {
            dbPerson.setExpireTime(expireTime.getTime());
            personInfoDao.update(dbPerson);
            cache.remove("m_person_id_" + dbPerson.getPersonId());
        }
    }

    public Pair<Boolean, String> updatePerson(PersonInfo personInfo) {
        try {
            personInfoDao.update(personInfo);
            cache.remove("m_person_id_" + personInfo.getPersonId());
            return Pair.create(true, personInfo.getPersonId());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Pair.create(false, ex.getMessage());
        }
    }

    /**
     * Not cached, so each call queries the database; unique expects at most one row per idCard.
     */
    public PersonInfo getByIdCard(String idCard) {
        PersonInfo personInfo = personInfoDao.queryBuilder().where(PersonInfoDao.Properties.idCard.eq(idCard)).unique();
        return personInfo;
    }

    public List<PersonInfo> loadAll() {
        return personInfoDao.loadAll();
    }

    /**
     * Counts by loading every person into memory.
     */
    public int count() {
        List<PersonInfo> listAll = loadAll();
        if (listAll == null) {
            return 0;
        }
        return listAll.size();
    }

    public PersonInfo getByPersonId(String personId) {
        PersonInfo personInfo = (PersonInfo) cache.get("m_person_id_" + personId);
        if (personInfo != null) {
            return personInfo;
        }
        personInfo = personInfoDao.queryBuilder().where(PersonInfoDao.Properties.personId.eq(personId)).unique();
        if (personInfo != null) {
            cache.put("m_person_id_" + personId, personInfo);
        }
        return personInfo;
    }

    /**
     * Returns true even when no person has the id. The person row and its cache entry go first,
     * then the faces and pass periods.
     */
    public Pair<Boolean, String> deletePerson(String personId) {
        try {
            PersonInfo dbPerson = getByPersonId(personId);
            if (dbPerson != null) {
                // 删除人员
                personInfoDao.delete(dbPerson);
                // 删除人员缓存
                cache.remove("m_person_id_" + dbPerson.getPersonId());
                // 删除人员所有的人脸信息
                FaceInfoCache.getInstance().deleteByPersonId(personId);
                // 删除通道时间
                deletePasstimes(personId);
            }
            return Pair.create(true, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Pair.create(false, ex.getMessage());
        }
    }

    public void deleteExpired() {
        List<PersonInfo> listExpired = listExpired();
        if (listExpired == null || listExpired.size() == 0) {
            return;
        }
        for (PersonInfo person : listExpired) {
            // 删除人员
            personInfoDao.delete(person);
            // 删除人员缓存
            cache.remove("m_person_id_" + person.getPersonId());
            // 删除人员所有的人脸信息
            FaceInfoCache.getInstance().deleteByPersonId(person.getPersonId());
            // 删除通道时间
            deletePasstimes(person.getPersonId());
        }
    }

    /**
     * Empties the whole table and clears the whole named store, including the lists for every
     * person.
     */
    public void clearPasstimes() {
        try {
            passtimeDao.deleteAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SessionStore personPasstimeCache = SessionStore.getInstance("m_person_passtime", 10000);
        personPasstimeCache.clear();
    }

    public void clearExpireTime(String personId) {
        PersonInfo dbPerson = getByPersonId(personId);
        if (dbPerson != null) {
            dbPerson.setExpireTime(null);
            personInfoDao.update(dbPerson);
            cache.remove("m_person_id_" + dbPerson.getPersonId());
        }
    }

    public void deletePasstimes(String personId) {
        try {
            // Reads through listPasstimes, so a cached list is the one whose rows get deleted.
            List<PersonPasstime> oldPasstimes = listPasstimes(personId);
            if (oldPasstimes != null && oldPasstimes.size() > 0) {
                for (PersonPasstime pattime : oldPasstimes) {
                    passtimeDao.delete(pattime);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SessionStore personPasstimeCache = SessionStore.getInstance("m_person_passtime", 10000);
        personPasstimeCache.remove("m_person_passtime_list_" + personId);
    }

    //判断当前时间是否在一天的某个时间段
    public boolean isWithinPasstime(String personId) {
        // Returns true for a person with no periods. Otherwise it returns true only if now falls
        // strictly inside one period; for example, 08:00 to 18:00 matches 12:30 but not exactly
        // 08:00, because before and after exclude equality.
        List<PersonPasstime> oldPasstimes = listPasstimes(personId);
        if (oldPasstimes == null || oldPasstimes.size() == 0) {
            return true;
        }

        String nowDate = DateUtils.format(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
        Date nowTime = DateUtils.parse(DateUtils.format(DateUtils.currentDate()));
        boolean isEffectiveDate = false;
        for (PersonPasstime passtime : oldPasstimes) {
            // Each period's times are joined to today's date. A period whose joined text
            // DateUtils.parse cannot read gives null and is skipped, and if every period is
            // skipped the result is false.
            Date startDate = DateUtils.parse(nowDate + " " + passtime.getStartTime());
            Date endDate = DateUtils.parse(nowDate + " " + passtime.getEndTime());
            if (startDate == null || endDate == null) {
                continue;
            }
            isEffectiveDate = startDate.before(nowTime) && endDate.after(nowTime);
            if (isEffectiveDate) {
                break;
            }
        }
        return isEffectiveDate;
    }

}
