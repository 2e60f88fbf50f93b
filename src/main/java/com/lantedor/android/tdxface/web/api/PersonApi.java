/*
 * Implements person create and lookup over the device's PersonCache, with checkCode from
 * ApiAuthBase gating each call on the pass value. Both methods turn JSON text from the handlers
 * into lists, work through PersonCache.getInstance(), and answer with a JSON string built by
 * HttpResultUtils. Any Exception inside is caught, logged and returned as an internal-error result
 * carrying its message. After a create that saves at least one person, a person-count event is
 * posted on the default EventBus.
 */
package com.lantedor.android.tdxface.web.api;

import com.google.android.collect.Lists;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtPersonNum;
import com.lantedor.android.tdxface.web.controller.ApiAuthBase;
import com.lantedor.android.tdxface.web.dto.PersonDto;
import com.lantedor.android.tdxface.web.support.HttpResultUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PersonApi extends ApiAuthBase {


    //region 新增人员信息
    public String createPersons(String pass,
                                String jsonDatas) {
        List<PersonDto> resultList;
        try {
            // A non-empty string from checkCode is already a finished error response and is
            // returned as is; an empty one lets the call proceed.
            String msg = checkCode(pass);
            if (StringUtils2.isNotEmpty(msg)) {
                return msg;
            }
            if (StringUtils2.isEmpty(jsonDatas)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }

            List<PersonDto> dtoList = JsonUtils.parseList(jsonDatas, PersonDto.class);
            // A null parse result or an empty array such as [] yields a bad-request result with
            // the localized parameter-error text.
            if (dtoList == null || dtoList.size() <= 0) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(),
                        App.getContext().getString(R.string.api_person_param_error));
            }
            // Every record is validated before any is saved, so one invalid entry among three
            // rejects the whole batch and nothing is written.
            for (PersonDto dto : dtoList) {
                String validator = dto.validator();
                if (StringUtils2.isNotEmpty(validator)) {
                    return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), validator);
                }
            }
            resultList = Lists.newArrayList();
            PersonInfo info;
            for (PersonDto dto : dtoList) {
                info = new PersonInfo();
                info.setPersonId(dto.getId());
                info.setName(dto.getName());
                info.setIdCard(dto.getIdcardNum());
                info.setExpireTime(dto.getExpireTime());
                info.setCreateTime(DateUtils.now());
                // A failed save skips that record without aborting: of three records where one
                // save fails, the response lists the other two.
                if (PersonCache.getInstance().savePerson(info).first) {
                    // The id and create time are read from the PersonInfo after saving and written
                    // into the returned record.
                    dto.setId(info.getPersonId());
                    dto.setCreateTime(info.getCreateTime());
                    resultList.add(dto);
                }
            }
            // The call fails only when no record at all was saved, so the count event below is
            // posted only after at least one successful save.
            if (resultList.size() < 1) {
                return HttpResultUtils.errorJson(ResultCode.INTERNAL_SERVER_ERROR.getCode(),
                        App.getContext().getString(R.string.api_person_create_failed));
            }
            //实时更新登记人员数量
            EventBus.getDefault().post(new EvtPersonNum(0L));
        } catch (Exception e) {
            Logger.withTag("PersonApiV2Controller").errorException(e, "create error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR,
                    e.getMessage());
        }
        return HttpResultUtils.successJson(resultList);
    }
    //endregion

    //region 根据ids查询人员信息
    public String findPersons(String pass,
                              String jsonIds) {
        List<PersonDto> resultList;
        try {
            String msg = checkCode(pass);
            if (StringUtils2.isNotEmpty(msg)) {
                return msg;
            }
            if (StringUtils2.isEmpty(jsonIds)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }

            // ids must parse as a JSON array of strings such as ["a","b"]; a null or empty result
            // is a bad request.
            List<String> idList = JsonUtils.parseList(jsonIds, String.class);
            if (idList == null || idList.size() <= 0) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(),
                        "param 'ids' error");
            }

            resultList = Lists.newArrayList();
            PersonInfo info;
            // Unknown ids are skipped silently, and each duplicate is looked up again. With only a
            // stored, ["a","x","a"] gives two entries for a; when no id matches, the result is a
            // successful empty list.
            for (String id : idList) {
                info = PersonCache.getInstance().getByPersonId(id);
                if (info == null) {
                    continue;
                }

                PersonDto dto = new PersonDto();
                dto.setId(info.getPersonId());
                dto.setName(info.getName());
                dto.setIdcardNum(info.getIdCard());
                dto.setCreateTime(info.getCreateTime());
                resultList.add(dto);
            }
        } catch (Exception e) {
            Logger.withTag("PersonApiV2Controller").errorException(e, "find error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR,
                    e.getMessage());
        }
        return HttpResultUtils.successJson(resultList);
    }
    //endregion


}
