/*
 * Returns one page of persons together with paging metadata. After the parsed map passes
 * verifySign, data is bound to PageInfoDto to get the requested index and length.
 * PersonCache.listPersons with "-1" and null supplies the total count. pagePersons with the same
 * "-1" and the requested index and length supplies the rows, which are copied into PersonDto
 * records. The response data is a map with two keys, pageInfo and records.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.google.android.collect.Lists;
import com.google.android.collect.Maps;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.web.dto.PageInfoDto;
import com.lantedor.android.tdxface.web.dto.PersonDto;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonListFindHandler extends BaseHandler {

    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);

        final BaseJsonResponse response = this.createResponse(CommandType.PERSON_LIST_FIND_RESP,
                (String) map.get("seqId"));

        try {
            // 签名验证，
            if (!this.verifySign(map)) {
                return this.writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            PageInfoDto param = JsonUtils.fromJson(JsonUtils.toJson(map.get("data")),
                    PageInfoDto.class);
            if (null == param) {
                return this.writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            // Both branches below put pageInfo and records, so on success the client always
            // receives both keys.
            Map<String, Object> resultData = Maps.newHashMap();

            List<PersonInfo> list = PersonCache.getInstance().listPersons("-1", null);
            // A null full list is treated as empty: pageInfo is built with PageInfoDto(0), records
            // is an empty list, and pagePersons is not called.
            if (null == list) {
                ArrayList<PersonDto> records = Lists.newArrayList();
                resultData.put("pageInfo", new PageInfoDto(0));
                resultData.put("records", records);
            } else {
                // The total is the size of the whole list. For example, 25 persons with index 2
                // and length 10 give pageInfo(2, 10, 25), plus whatever rows pagePersons returns.
                int total = list.size();
                List<PersonInfo> pagePersons = PersonCache.getInstance().pagePersons("-1",
                        param.getIndex(), param.getLength());
                // A null page is replaced by an empty list so the loop below cannot throw on it.
                if (null == pagePersons) {
                    pagePersons = Lists.newArrayList();
                }

                List<PersonDto> records = Lists.newArrayList();
                for (PersonInfo p : pagePersons) {
                    PersonDto person = new PersonDto();
                    person.setId(p.getPersonId());
                    person.setName(p.getName());
                    person.setIdcardNum(p.getIdCard());
                    person.setExpireTime(p.getExpireTime());
                    person.setCreateTime(p.getCreateTime());
                    records.add(person);
                }

                // pageInfo echoes the requested index and length, not the number of rows actually
                // returned in records.
                PageInfoDto pageInfo = new PageInfoDto(param.getIndex(),
                        param.getLength(), total);
                resultData.put("pageInfo", pageInfo);
                resultData.put("records", records);
            }

            response.setData(resultData);

        } catch (Exception e) {
            e.printStackTrace();
            return this.writeError(msg, response, e);
        }
        return this.writeResult(msg, response, ResultCode.SUCCESS);
    }
}
