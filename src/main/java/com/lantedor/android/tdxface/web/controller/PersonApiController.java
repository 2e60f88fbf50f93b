/*
 * Serves the person-management API. It creates, lists, updates and deletes people, sets or clears
 * their expiry times, and replaces or clears their daily pass-time windows. Every public method
 * first calls checkCode from ApiAuthBase and returns its message unchanged when that message is
 * non-empty. It then validates its arguments, works through the PersonCache singleton, and returns
 * a JSON string built by HttpResultUtils. Exceptions are caught, logged under the
 * PersonApiController tag and returned as INTERNAL_SERVER_ERROR JSON carrying the exception
 * message. Changes to who is stored are announced with EvtPersonNum and, on delete, EvtFeatureNum
 * on the default EventBus.
 */
package com.lantedor.android.tdxface.web.controller;

import android.util.Pair;

import com.google.android.collect.Lists;
import com.google.android.collect.Maps;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.PersonPasstime;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.EvtPersonNum;
import com.lantedor.android.tdxface.web.dto.PageInfoDto;
import com.lantedor.android.tdxface.web.dto.PersonDto;
import com.lantedor.android.tdxface.web.dto.PersonPasstimeDto;
import com.lantedor.android.tdxface.web.support.HttpResultUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PersonApiController extends ApiAuthBase {


    /**
     * Parses the body into a PersonDto, validates it and stores it as a new PersonInfo. It then
     * echoes the DTO back with the id and creation time that were actually stored.
     */
    public String createPerson(String code, String body) {
        try {
            String errorMsg = checkCode(code);
            if (StringUtils2.isNotEmpty(errorMsg))
                return errorMsg;

            // The space check runs before the body is parsed, so when hasEnoughSpace(600) is false
            // even a well-formed request gets DEVICE_REMAIN_SPACE_ALARM.
            if (!StorageUtils.hasEnoughSpace(600)) {
                return HttpResultUtils.toJson(ResultCode.DEVICE_REMAIN_SPACE_ALARM);
            }
            if (StringUtils2.isEmpty(body))
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);

            PersonDto personDto = JsonUtils.fromJson(body, PersonDto.class);
            if (personDto == null)
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "person参数有误！");
            // validator yields an error message, or an empty one when the DTO is acceptable; a
            // non-empty message goes back as BAD_REQUEST.
            String strInfo = personDto.validator();
            if (StringUtils2.isNotEmpty(strInfo))
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), strInfo);

            PersonInfo personInfo = new PersonInfo();
            personInfo.setPersonId(personDto.getId());
            personInfo.setName(personDto.getName());
            personInfo.setIdCard(personDto.getIdcardNum());
            personInfo.setExpireTime(personDto.getExpireTime());
            personInfo.setCreateTime(DateUtils.now());
            // On failure the pair's second value is the error text returned to the client; on
            // success it is the stored person id, which replaces the id sent in the request.
            Pair<Boolean, String> pair = PersonCache.getInstance().savePerson(personInfo);
            if (!pair.first) {
                return HttpResultUtils.errorJson(ResultCode.INTERNAL_SERVER_ERROR.getCode(), pair.second);
            }
            personInfo.setPersonId(pair.second);
            //发送事件
            EventBus.getDefault().post(new EvtPersonNum(0L));
            // The response reuses the request DTO and overwrites only id and createTime with the
            // stored values; all other fields are echoed as sent.
            personDto.setId(personInfo.getPersonId());
            personDto.setCreateTime(personInfo.getCreateTime());
            return HttpResultUtils.successJson(personDto);
        } catch (Exception e) {
            Logger.withTag("PersonApiController").errorException(e, "create error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Lists people matching name, either all at once or one page at a time. A pageSize of -1
     * returns a plain list of at most 1000 entries from listPersons. Any other non-zero pageSize
     * returns a map holding pageInfo and records: total counts every match, and records holds the
     * page that pagePersons returns for pageNum.
     */
    public String findPersonsByPage(String code, String name, int pageSize, int pageNum) {
        try {
            String errorMsg = checkCode(code);
            if (StringUtils2.isNotEmpty(errorMsg))
                return errorMsg;
            // name is required, pageSize 0 and a negative pageNum are rejected, and every pageSize
            // other than -1 takes the paged branch.
            if (StringUtils2.isEmpty(name) || pageSize == 0 || pageNum < 0)
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            if (pageSize == -1) {
                List<PersonInfo> list = PersonCache.getInstance().listPersons(name, 1000);
                if (list == null)
                    list = Lists.newArrayList();
                List<PersonDto> personDtoList = Lists.newArrayList();
                // Each PersonInfo is copied field by field into a PersonDto; the same copy recurs
                // in the paged branch and in findPersons.
                for (PersonInfo personInfo : list) {
                    PersonDto personDto = new PersonDto();
                    personDto.setId(personInfo.getPersonId());
                    personDto.setName(personInfo.getName());
                    personDto.setIdcardNum(personInfo.getIdCard());
                    personDto.setExpireTime(personInfo.getExpireTime());
                    personDto.setCreateTime(personInfo.getCreateTime());
                    personDtoList.add(personDto);
                }
                return HttpResultUtils.successJson(personDtoList);
            } else {
                Map<String, Object> map = Maps.newHashMap();
                // The list from this call, made with a null limit, only supplies total. For
                // example, 25 matches with pageSize 10 give total 25 whichever page is asked for,
                // while records holds only what pagePersons returns.
                List<PersonInfo> list = PersonCache.getInstance().listPersons(name, null);
                // A null list yields an empty page built from size 0, and the request's pageNum
                // and pageSize are not echoed in pageInfo.
                if (list == null) {
                    List<PersonDto> personDtoList = Lists.newArrayList();
                    PageInfoDto pageInfoDto = new PageInfoDto(personDtoList.size());
                    map.put("pageInfo", pageInfoDto);
                    map.put("records", personDtoList);
                } else {
                    int total = list.size();
                    list = PersonCache.getInstance().pagePersons(name, pageNum, pageSize);
                    if (list == null)
                        list = Lists.newArrayList();
                    List<PersonDto> personDtoList = Lists.newArrayList();
                    for (PersonInfo personInfo : list) {
                        PersonDto personDto = new PersonDto();
                        personDto.setId(personInfo.getPersonId());
                        personDto.setName(personInfo.getName());
                        personDto.setIdcardNum(personInfo.getIdCard());
                        personDto.setExpireTime(personInfo.getExpireTime());
                        personDto.setCreateTime(personInfo.getCreateTime());
                        personDtoList.add(personDto);
                    }

                    // pageInfo is built from the requested pageNum and pageSize plus the full
                    // total, not from the size of this page's records.
                    PageInfoDto pageInfoDto = new PageInfoDto(pageNum, pageSize, total);
                    map.put("pageInfo", pageInfoDto);
                    map.put("records", personDtoList);
                }
                return HttpResultUtils.successJson(map);
            }
        } catch (Exception e) {
            Logger.withTag("PersonApiController").errorException(e, "findByPage error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Sets the expiry time of one person. time must be accepted by DateUtils.parse in its default
     * form, and id goes to setExpireTime without a lookup here.
     */
    public String createPermissions(String code, String id, String time) {
        try {
            String errorMsg = checkCode(code);
            if (StringUtils2.isNotEmpty(errorMsg))
                return errorMsg;
            if (StringUtils2.isEmpty(id) || StringUtils2.isEmpty(time))
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);

            Date date = DateUtils.parse(time);
            if (date == null) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "time 格式错误！");
            }


            PersonCache.getInstance().setExpireTime(id, date);
        } catch (Exception e) {
            Logger.withTag("PersonApiController").errorException(e, "permissionsCreate error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        // Reached only when no early return or exception occurred in the try block.
        return HttpResultUtils.successJson(null);
    }

    /**
     * Loads the stored person by the DTO's id and replaces only name and idCard before saving, so
     * the stored expiry and creation times are kept. The response echoes the request DTO as sent,
     * so its expireTime and createTime are whatever the client supplied.
     */
    public String updatePerson(String code, String body) {
        try {
            String errorMsg = checkCode(code);
            if (StringUtils2.isNotEmpty(errorMsg))
                return errorMsg;
            if (StringUtils2.isEmpty(body))
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);

            PersonDto personDto = JsonUtils.fromJson(body, PersonDto.class);
            if (personDto == null)
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "person参数有误！");

            // id and name are required, while idcardNum may be empty and is written as given.
            if (StringUtils2.isEmpty(personDto.getId()) || StringUtils2.isEmpty(personDto.getName()))
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "person参数有误，id,name不能为空");

            PersonInfo personInfo = PersonCache.getInstance().getByPersonId(personDto.getId());

            if (personInfo == null)
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "person参数有误，id不存在");

            personInfo.setName(personDto.getName());
            personInfo.setIdCard(personDto.getIdcardNum());
            Pair<Boolean, String> pair = PersonCache.getInstance().updatePerson(personInfo);
            if (!pair.first) {
                return HttpResultUtils.errorJson(ResultCode.INTERNAL_SERVER_ERROR.getCode(), pair.second);
            }
            return HttpResultUtils.successJson(personDto);
        } catch (Exception e) {
            Logger.withTag("PersonApiController").errorException(e, "update error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Deletes the comma-separated ids, or every stored person when ids is "-1", and reports the
     * outcome for each id. An id goes to effective or to invalid according to the flag
     * deletePerson returns, and both strings keep a trailing comma. For example, ids "a,b" with b
     * failing gives effective "a," and invalid "b,".
     */
    public String deletePersons(String code, String ids) {
        try {
            String errorMsg = checkCode(code);
            if (StringUtils2.isNotEmpty(errorMsg))
                return errorMsg;
            if (StringUtils2.isEmpty(ids))
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);

            StringBuilder canDeleteIds = new StringBuilder();
            StringBuilder disDeleteIds = new StringBuilder();
            if ("-1".equals(ids)) {
                List<PersonInfo> list = PersonCache.getInstance().loadAll();
                if (list != null && list.size() > 0) {
                    for (PersonInfo personInfo : list) {
                        Pair<Boolean, String> pair = PersonCache.getInstance().deletePerson(personInfo.getPersonId());
                        if (pair.first) {
                            canDeleteIds.append(personInfo.getPersonId()).append(",");
                        } else {
                            disDeleteIds.append(personInfo.getPersonId()).append(",");
                        }
                    }
                }
            } else {
                String[] allIds = ids.split(",");
                // String.split drops trailing empty strings, so input made only of commas, such as
                // ",,", gives a zero-length array and is rejected here.
                if (allIds.length < 1) {
                    return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
                }
                for (String id : allIds) {
                    Pair<Boolean, String> pair = PersonCache.getInstance().deletePerson(id);
                    if (pair.first) {
                        canDeleteIds.append(id).append(",");
                    } else {
                        disDeleteIds.append(id).append(",");
                    }
                }
            }
            Map<String, String> map = Maps.newHashMap();
            map.put("effective", canDeleteIds.toString());
            map.put("invalid", disDeleteIds.toString());

            // Both events are posted whatever the outcome, even when every id landed in invalid.
            EventBus.getDefault().post(new EvtPersonNum(0L));
            EventBus.getDefault().post(new EvtFeatureNum(0L));
            return HttpResultUtils.successJson(map);
        } catch (Exception e) {
            Logger.withTag("PersonApiController").errorException(e, "delete error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }


    /**
     * Returns a list of PersonDto. For id "-1" it holds every stored person; otherwise it is a
     * one-element list for that id, or PERSON_NOT_EXISTS when the id is unknown.
     */
    public String findPersons(String code, String id) {
        try {
            String errorMsg = checkCode(code);
            if (StringUtils2.isNotEmpty(errorMsg))
                return errorMsg;
            if (StringUtils2.isEmpty(id))
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            List<PersonDto> personDtoList = Lists.newArrayList();
            if ("-1".equals(id)) {
                List<PersonInfo> list = PersonCache.getInstance().loadAll();
                // A null from loadAll is answered with an empty list, not an error.
                if (list == null) {
                    return HttpResultUtils.successJson(personDtoList);
                }
                for (PersonInfo personInfo : list) {
                    PersonDto personDto = new PersonDto();
                    personDto.setId(personInfo.getPersonId());
                    personDto.setName(personInfo.getName());
                    personDto.setIdcardNum(personInfo.getIdCard());
                    personDto.setExpireTime(personInfo.getExpireTime());
                    personDto.setCreateTime(personInfo.getCreateTime());
                    personDtoList.add(personDto);
                }
                return HttpResultUtils.successJson(personDtoList);
            } else {
                PersonInfo personInfo = PersonCache.getInstance().getByPersonId(id);
                if (personInfo == null)
                    return HttpResultUtils.toJson(ResultCode.PERSON_NOT_EXISTS);
                PersonDto personDto = new PersonDto();
                personDto.setId(personInfo.getPersonId());
                personDto.setName(personInfo.getName());
                personDto.setIdcardNum(personInfo.getIdCard());
                personDto.setExpireTime(personInfo.getExpireTime());
                personDto.setCreateTime(personInfo.getCreateTime());
                personDtoList.add(personDto);
                return HttpResultUtils.successJson(personDtoList);
            }
        } catch (Exception e) {
            Logger.withTag("PersonApiController").errorException(e, "find error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }


    /**
     * Replaces all pass-time windows of one person with up to three new ones. passtime is a
     * comma-separated list of HH:mm:ss start and end pairs. For example,
     * "08:00:00,12:00:00,13:00:00,18:00:00" gives two windows.
     */
    public String createPasstime(String code, String body) {
        try {
            String errorMsg = checkCode(code);
            if (StringUtils2.isNotEmpty(errorMsg))
                return errorMsg;

            if (!StorageUtils.hasEnoughSpace(600)) {
                return HttpResultUtils.toJson(ResultCode.DEVICE_REMAIN_SPACE_ALARM);
            }
            if (StringUtils2.isEmpty(body))
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);

            PersonPasstimeDto personDto = JsonUtils.fromJson(body, PersonPasstimeDto.class);
            if (personDto == null || StringUtils2.isEmpty(personDto.getPersonId()) || StringUtils2.isEmpty(personDto.getPasstime()))
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "passtime 格式错误");

            String[] passtimes = personDto.getPasstime().split(",");
            // An odd count is rejected so that every start has an end. More than three pairs also
            // pass this check, but only the first three are validated and saved.
            if (passtimes.length < 1 || passtimes.length % 2 != 0)
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "时间段格式错误");

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Date startTime = DateUtils.parse(passtimes[0], simpleDateFormat);
            Date endTime = DateUtils.parse(passtimes[1], simpleDateFormat);

            // A window whose start is after its end is rejected; equal start and end times are
            // allowed.
            if (startTime == null || endTime == null || startTime.after(endTime)) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "时间段格式段1错误");
            }
            // Checks the second and third pairs, at indexes 2 and 4, and skips a pair whose start
            // is empty. The even-length check keeps passtimes[i + 1] in range, and i / 2 + 1
            // numbers the segment in the message, so index 4 is reported as segment 3.
            for (int i = 2; i <= 4; i += 2) {
                if (passtimes.length > i && StringUtils2.isNotEmpty(passtimes[i])) {
                    startTime = DateUtils.parse(passtimes[i], simpleDateFormat);
                    endTime = DateUtils.parse(passtimes[i + 1], simpleDateFormat);
                    if (startTime == null || endTime == null || startTime.after(endTime)) {
                        return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "时间段格式段" + (i / 2 + 1) + "错误");
                    }
                }
            }
            // Old windows are deleted only after every pair has parsed, so a rejected request
            // leaves them in place; the raw input strings are what gets saved.
            PersonCache.getInstance().deletePasstimes(personDto.getPersonId());

            PersonPasstime personPasstime = new PersonPasstime();
            personPasstime.setPersonId(personDto.getPersonId());
            personPasstime.setStartTime(passtimes[0]);
            personPasstime.setEndTime(passtimes[1]);
            PersonCache.getInstance().savePasstime(personPasstime);

            // This uses the same empty-start rule as the validation loop, so only pairs that were
            // checked are stored.
            if ((passtimes.length > 2) && StringUtils2.isNotEmpty(passtimes[2])) {
                PersonPasstime personPasstime2 = new PersonPasstime();
                personPasstime2.setPersonId(personDto.getPersonId());
                personPasstime2.setStartTime(passtimes[2]);
                personPasstime2.setEndTime(passtimes[3]);
                PersonCache.getInstance().savePasstime(personPasstime2);
            }

            if ((passtimes.length > 4) && StringUtils2.isNotEmpty(passtimes[4])) {
                PersonPasstime personPasstime3 = new PersonPasstime();
                personPasstime3.setPersonId(personDto.getPersonId());
                personPasstime3.setStartTime(passtimes[4]);
                personPasstime3.setEndTime(passtimes[5]);
                PersonCache.getInstance().savePasstime(personPasstime3);
            }
        } catch (Exception e) {
            Logger.withTag("PersonApiController").errorException(e, "createPasstime error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(null);
    }

    /**
     * Removes the pass-time windows of one person, or of everyone when personId is "-1".
     */
    public String deletePasstime(String code, String personId) {
        try {
            String errorMsg = checkCode(code);
            if (StringUtils2.isNotEmpty(errorMsg))
                return errorMsg;
            if (StringUtils2.isEmpty(personId))
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);

            if ("-1".equals(personId)) {
                PersonCache.getInstance().clearPasstimes();
                return HttpResultUtils.successJson(null);
            } else {
                PersonCache.getInstance().deletePasstimes(personId);
            }
        } catch (Exception e) {
            Logger.withTag("PersonApiController").errorException(e, "deletePasstime error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(null);
    }

    /**
     * Clears expiry times through clearExpireTime. The ids string is passed on unchanged, unlike
     * deletePersons, which splits its ids and handles "-1" itself.
     */
    public String deletePermissions(String code, String ids) {
        try {
            String errorMsg = checkCode(code);
            if (StringUtils2.isNotEmpty(errorMsg))
                return errorMsg;

            if (StringUtils2.isEmpty(ids))
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            PersonCache.getInstance().clearExpireTime(ids);
        } catch (Exception e) {
            Logger.withTag("PersonApiController").errorException(e, "permissionsDelete error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(null);
    }
}
