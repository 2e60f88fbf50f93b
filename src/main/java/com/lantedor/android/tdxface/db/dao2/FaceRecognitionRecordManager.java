/*
 * Stores and reads face recognition records through a greenDAO DAO taken from DatabaseManager's
 * session. Every add method ends in addRecordFull, which builds a record and passes it to
 * saveRecord. saveRecord skips the insert when a row with the same image path already exists, and
 * it reports a Pair of (success, id or error text). Query and delete methods build QueryBuilder
 * conditions from a person id ("-1" means any person), a type code or type prefix, and inclusive
 * createTime bounds. Deletes remove the matched rows in one transaction and then delete their
 * image files in a task on the ThreadUtils executor.
 */
package com.lantedor.android.tdxface.db.dao2;

import android.util.Pair;

import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.dao.FaceRecognitionRecordDao;
import com.lantedor.android.tdxface.util.DeviceUtils;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class FaceRecognitionRecordManager {

    /**
     * Taken once in the constructor and used by every method, so DatabaseManager's session must be
     * usable before the first getInstance call.
     */
    private FaceRecognitionRecordDao faceRecognitionRecordDao;
    private static FaceRecognitionRecordManager instance;

    private FaceRecognitionRecordManager() {
        faceRecognitionRecordDao = DatabaseManager.getDaoSession().getFaceRecognitionRecordDao();
    }

    /**
     * Builds the instance on the first call and returns that same object on later calls, without
     * any locking.
     */
    public static FaceRecognitionRecordManager getInstance() {
        if (instance == null) {
            instance = new FaceRecognitionRecordManager();
        }
        return instance;
    }

    /**
     * Checks personId again, sets createTime only when it is missing, and then saves. Either
     * branch that returns true gives the record's id as text.
     */
    private Pair<Boolean, String> saveRecord(FaceRecognitionRecord record){
        try {
            if(StringUtils2.isEmpty(record.getPersonId())){
                return Pair.create(false, "personId is not empty");
            }
            if (record.getCreateTime() == null) {
                record.setCreateTime(DateUtils.now());
            }
            // When the path is empty, the duplicate check is skipped, so any number of rows may be
            // saved with an empty path.
            if (StringUtils2.isEmpty(record.getImgPath())) {
                faceRecognitionRecordDao.save(record);
            } else {
                // Only save when no record with the same image path exists yet
                List<FaceRecognitionRecord> records = findByImgPath(record.getImgPath());
                // If a row with this path already exists, nothing is written, yet the result is
                // still true and carries String.valueOf of this record's unchanged id.
                if (records == null || records.size() <= 0) {
                    faceRecognitionRecordDao.save(record);
                }
            }
            // greenDAO's save inserts when the key is null and writes the new key back into the
            // entity, so the id is readable here.
            return Pair.create(true, String.valueOf(record.getId()));
        } catch (Exception e) {
            e.printStackTrace();
            return Pair.create(false, e.getMessage());
        }
    }

    /**
     * Returns null for a blank path. saveRecord treats null the same as an empty list.
     */
    private List<FaceRecognitionRecord> findByImgPath(String imgPath) {
        if (StringUtils2.isBlank(imgPath)) {
            return null;
        }
        // Only rows whose imgPath equals the path exactly are returned.
        return faceRecognitionRecordDao.queryBuilder().where(FaceRecognitionRecordDao.Properties.imgPath.eq(imgPath)).list();
    }

    /**
     * @param personId 用户 Id
     * @param recognitionResult 识别结果
     * @param imgPath 图片路径
     * @param searchScore 人脸搜索评分
     * @param livenessScore 活体检测评分
     * @param type 记录类型
     * @param attach 附加信息
     * @param mask 口罩信息
     * @param temperature 体温信息
     */
    public Pair<Boolean, String> addRecord(String personId, int recognitionResult, String imgPath,
                                           float searchScore, float livenessScore, String type, String attach, Integer mask, String temperature) {
        // Passes no face token and a liveness threshold of 0.
        return addRecordFull(personId, recognitionResult, null, imgPath, searchScore, livenessScore, 0.0f, type, attach, mask, temperature);
    }

    /**
     * Copies every argument into a new record, with the callback result starting at 0, and returns
     * saveRecord's pair unchanged.
     */
    public Pair<Boolean, String> addRecordFull(String personId, int recognitionResult, String faceToken, String imgPath,
                                               float searchScore, float livenessScore, float livenessThreshold, String type, String attach, Integer mask, String temperature) {
        if (StringUtils2.isEmpty(personId)) {
            return Pair.create(false, "personId is not empty");
        }
        FaceRecognitionRecord record = new FaceRecognitionRecord();
        record.setPersonId(personId);
        record.setRecognitionResult(recognitionResult);
        // String.getBytes() with no argument encodes using the platform default charset. An empty
        // token is stored as null.
        record.setFaceToken(StringUtils2.isNotEmpty(faceToken) ? faceToken.getBytes() : null);
        record.setImgPath(imgPath);
        record.setSearchScore(searchScore);
        // The device's identify score goes through intValue() before the cast to float, so any
        // fractional part is dropped; for example 80.6 is stored as 80.0.
        record.setSearchThreshold((float) DeviceUtils.getDeviceConfig().getIdentifyScores().intValue());
        record.setLivenessScore(livenessScore);
        record.setLivenessThreshold(livenessThreshold);
        // 回调结果初始为 0
        record.setCallbackResult(0);
        record.setType(type);
        record.setAttach(attach);
        record.setMask(mask);
        record.setTemperature(temperature);
        record.setCreateTime(DateUtils.now());
        return saveRecord(record);
    }

    /**
     * clientId is used as the person id. The empty image path means saveRecord never runs its
     * duplicate check for these records.
     */
    public Pair<Boolean, String> addSimpleRecord(String clientId, String type, String attach) {
        return addRecordFull(clientId, 0, null, "", 0.0f, 0.0f, 0.0f, type, attach, 0, "");
    }

    /**
     * Leaves the scores at 0 and sets mask to 0, so only the person, path, type, attach and
     * temperature carry data.
     */
    public Pair<Boolean, String> addRecordWithType(String personId, String imgPath, String type, String attach, String temperature) {
        return addRecordFull(personId, 0, null, imgPath, 0.0f, 0.0f, 0.0f, type, attach, 0, temperature);
    }

    /**
     * Returns null when no row has this id.
     */
    public FaceRecognitionRecord findById(Long id) {
        return faceRecognitionRecordDao.load(id);
    }

    /**
     * Filters by person, type code and time range, deletes the matching rows, and returns how many
     * there were.
     */
    public Integer deleteRecords(String personId, Long startTime, Long endTime, int type) {
        QueryBuilder<FaceRecognitionRecord> queryBuilder = faceRecognitionRecordDao.queryBuilder();
        // "-1" means no filter on personId, so records of every person are included.
        if (!"-1".equals(personId)) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.personId.eq(personId));
        }
        switch (type) {
            // 按记录类型过滤
            case 0:
                // In SQL LIKE each underscore matches exactly one character, so this matches
                // "face" followed by exactly two characters: "faceAB" matches, while "faceAndcard"
                // and plain "face" do not.
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("face__"));
                break;
            case 1:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("faceAndcard%"));
                break;
            case 2:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("idcard%"));
                break;
            case 3:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("card%"));
                break;
            // Any other code adds no type condition, so all types match.
            default:
                break;
        }
        // Both bounds are inclusive and are compared against createTime as epoch milliseconds.
        if (startTime != null) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.ge(startTime));
        }
        if (endTime != null) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.le(endTime));
        }
        List<FaceRecognitionRecord> list = queryBuilder.list();
        // Nothing is deleted and 0 is returned when no row matches.
        if (list == null || list.size() < 1) return 0;
        // Rows are removed before the files. Because file removal runs on the executor, the count
        // is returned before the files are gone.
        faceRecognitionRecordDao.deleteInTx(list);
        ThreadUtils.getExecutor().execute(() -> {
            deleteImageFiles(list);
        });
        return list.size();
    }

    /**
     * Deletes records created at or before the given date, optionally limited by a type prefix.
     */
    public Integer deleteRecordsBefore(String type, Date date) {
        QueryBuilder<FaceRecognitionRecord> queryBuilder = faceRecognitionRecordDao.queryBuilder();
        if (StringUtils2.isNotEmpty(type)) {
            // A type such as "face_card" is split into "face" and "card" and becomes an OR of two
            // prefix matches. Only the first two pieces are used.
            if (type.contains("_")) {
                String[] arr = type.split("_");
                queryBuilder.whereOr(FaceRecognitionRecordDao.Properties.type.like(arr[0] + "%"), FaceRecognitionRecordDao.Properties.type.like(arr[1] + "%"));
            } else {
                // This is a prefix match, so "face" also matches "faceAndcard" rows.
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like(type + "%"));
            }
        }
        // date must be non-null because getTime() is called on it, and rows at exactly that
        // millisecond are included.
        queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.le(date.getTime()));
        List<FaceRecognitionRecord> list = queryBuilder.list();
        if (list == null || list.size() < 1) return  0;
        faceRecognitionRecordDao.deleteInTx(list);
        ThreadUtils.getExecutor().execute(() -> {
            deleteImageFilesInBackground(list);
        });
        return list.size();
    }

    /**
     * Lists records whose callback result is not 1, oldest id first, optionally limited to a
     * window of recent days and to a row count.
     */
    public List<FaceRecognitionRecord> listRecentRecords(Integer recentDays, Integer limit) {
        QueryBuilder<FaceRecognitionRecord> queryBuilder = faceRecognitionRecordDao.queryBuilder();
        // Rows whose callbackResult equals 1 are always left out of this list.
        queryBuilder.where(FaceRecognitionRecordDao.Properties.callbackResult.notEq(1));
        if (recentDays != null && recentDays > 0) {
            // The offset is days times 86,400,000 ms; for example, 7 days is 604,800,000 ms.
            Long offset = recentDays * 24 * 60 * 60 * 1000L;
            // The window starts that many milliseconds before DateUtils.currentDate().
            Long startTime = DateUtils.currentDate().getTime() - offset;
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.ge(startTime));
        }
        queryBuilder.orderAsc(FaceRecognitionRecordDao.Properties.id);
        // A null limit returns every matching row.
        if (limit != null) {
            queryBuilder.limit(limit);
        }
        return queryBuilder.list();
    }

    /**
     * Uses the same person, type-code and time filters as deleteRecords, then returns one page of
     * results.
     */
    public List<FaceRecognitionRecord> queryPage(String personId, Long startTime, Long endTime, int type, int page, int pageSize, int order) {
        QueryBuilder<FaceRecognitionRecord> queryBuilder = faceRecognitionRecordDao.queryBuilder();
        if (!"-1".equals(personId)) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.personId.eq(personId));
        }
        switch (type) {
            // 按记录类型过滤
            case 0:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("face__"));
                break;
            case 1:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("faceAndcard%"));
                break;
            case 2:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("idcard%"));
                break;
            case 3:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("card%"));
                break;
            default:
                break;
        }
        if (startTime != null) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.ge(startTime));
        }
        if (endTime != null) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.le(endTime));
        }
        // Only 1 gives ascending order on id. Any other value gives descending order.
        if (order == 1) {
            queryBuilder.orderAsc(FaceRecognitionRecordDao.Properties.id);
        } else {
            queryBuilder.orderDesc(FaceRecognitionRecordDao.Properties.id);
        }
        // Pages start at 0; with page 2 and pageSize 20, rows are skipped up to offset 40 and rows
        // 41 to 60 are returned.
        queryBuilder.offset(page * pageSize).limit(pageSize);
        return queryBuilder.list();
    }

    /**
     * Same filters and ordering as queryPage, but the result is capped by a row limit instead of
     * being paged.
     */
    public List<FaceRecognitionRecord> queryRecords(String personId, Long startTime, Long endTime, int type, int order, Integer limit) {
        QueryBuilder<FaceRecognitionRecord> queryBuilder = faceRecognitionRecordDao.queryBuilder();
        if (!"-1".equals(personId)) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.personId.eq(personId));
        }
        switch (type) {
            // 按记录类型过滤
            case 0:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("face__"));
                break;
            case 1:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("faceAndcard%"));
                break;
            case 2:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("idcard%"));
                break;
            case 3:
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like("card%"));
                break;
            default:
                break;
        }
        if (startTime != null) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.ge(startTime));
        }
        if (endTime != null) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.le(endTime));
        }
        if (order == 1) {
            queryBuilder.orderAsc(FaceRecognitionRecordDao.Properties.id);
        } else {
            queryBuilder.orderDesc(FaceRecognitionRecordDao.Properties.id);
        }
        // A null, zero or negative limit returns all matching rows.
        if (limit != null && limit > 0) {
            queryBuilder.limit(limit);
        }
        return queryBuilder.list();
    }

    /**
     * Filters by person, type prefix and time range like deleteRecordsBefore does, with no
     * condition on imgPath, and returns one page, newest id first.
     */
    public List<FaceRecognitionRecord> queryPageByImgPath(String personId, String type, Long startTime, Long endTime, int page, int pageSize) {
        QueryBuilder<FaceRecognitionRecord> queryBuilder = faceRecognitionRecordDao.queryBuilder();
        if (!"-1".equals(personId)) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.personId.eq(personId));
        }
        if (StringUtils2.isNotEmpty(type)) {
            if (type.contains("_")) {
                String[] arr = type.split("_");
                queryBuilder.whereOr(FaceRecognitionRecordDao.Properties.type.like(arr[0] + "%"), FaceRecognitionRecordDao.Properties.type.like(arr[1] + "%"));
            } else {
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like(type + "%"));
            }
        }
        if (startTime != null) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.ge(startTime));
        }
        if (endTime != null) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.le(endTime));
        }
        queryBuilder.orderDesc(FaceRecognitionRecordDao.Properties.id);
        queryBuilder.offset(page * pageSize).limit(pageSize);
        return queryBuilder.list();
    }

    /**
     * Same filters as queryPageByImgPath, but no ordering is set, so the row order is whatever the
     * database returns.
     */
    public List<FaceRecognitionRecord> queryRecordsByImgPath(String personId, String type, Long startTime, Long endTime, Integer limit) {
        QueryBuilder<FaceRecognitionRecord> queryBuilder = faceRecognitionRecordDao.queryBuilder();
        if (!"-1".equals(personId)) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.personId.eq(personId));
        }
        if (StringUtils2.isNotEmpty(type)) {
            if (type.contains("_")) {
                String[] arr = type.split("_");
                queryBuilder.whereOr(FaceRecognitionRecordDao.Properties.type.like(arr[0] + "%"), FaceRecognitionRecordDao.Properties.type.like(arr[1] + "%"));
            } else {
                queryBuilder.where(FaceRecognitionRecordDao.Properties.type.like(type + "%"));
            }
        }
        if (startTime != null) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.ge(startTime));
        }
        if (endTime != null) {
            queryBuilder.where(FaceRecognitionRecordDao.Properties.createTime.le(endTime));
        }
        if (limit != null && limit > 0) {
            queryBuilder.limit(limit);
        }
        return queryBuilder.list();
    }

    /**
     * Ids below 1 and ids with no row are ignored silently. Setting the value to 1 removes the
     * record from listRecentRecords results.
     */
    public void updateCallbackResult(Long id, Integer callbackResult) {
        if (id == null || id < 1) return;
        FaceRecognitionRecord model = findById(id);
        if (model == null) return;
        model.setCallbackResult(callbackResult);
        faceRecognitionRecordDao.update(model);
    }

    /**
     * Removes every row but deletes no image files. An exception is printed and not passed on.
     */
    public void deleteAll() {
        try {
            faceRecognitionRecordDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor thread and calls FileUtils.deleteFile for each record's imgPath,
     * including empty ones.
     */
    private static void deleteImageFiles(List<FaceRecognitionRecord> list) {
        for (FaceRecognitionRecord recordInfo : list) {
            FileUtils.deleteFile(recordInfo.getImgPath());
        }
    }

    /**
     * Has the same body as deleteImageFiles and is used by deleteRecordsBefore.
     */
    private static void deleteImageFilesInBackground(List<FaceRecognitionRecord> list) {
        for (FaceRecognitionRecord recordInfo : list) {
            FileUtils.deleteFile(recordInfo.getImgPath());
        }
    }

}
