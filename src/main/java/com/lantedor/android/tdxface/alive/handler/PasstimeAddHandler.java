/*
 * Replaces a person's allowed pass-time windows from a signed command. After a free-space check,
 * the data object becomes a PersonPasstimeDto whose passtime string holds comma-separated HH:mm:ss
 * start,end pairs. Each of up to three pairs is parsed and checked so that its start is not after
 * its end. Then the person's old windows are deleted through PersonCache, and one PersonPasstime
 * row is saved per pair.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.PersonPasstime;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.web.dto.PersonPasstimeDto;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 请求示例：
 * <pre>
 * {
 *      "seqId": 12,
 *      "sign": "123",
 *      "data": {
 *         "personId": "",
 *         "passtime": "08:00:00,09:00:00"
 *      }
 * }
 * </pre>
 *
 */
public class PasstimeAddHandler extends BaseHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {

        Map<String, Object> requestMap = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.PASSTIME_ADD_RESP, (String) requestMap.get("seqId"));
        try {

            if (!verifySign(requestMap)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            // Space is checked before any parsing, so a low-storage device answers
            // DEVICE_REMAIN_SPACE_ALARM even for a malformed request.
            if (!StorageUtils.hasEnoughSpace(600)) {
                return writeResult(msg, response, ResultCode.DEVICE_REMAIN_SPACE_ALARM);
            }

            PersonPasstimeDto personPasstimeDto = JsonUtils.fromJson(JsonUtils.toJson(requestMap.get("data")), PersonPasstimeDto.class);

            if (personPasstimeDto == null ||
                    StringUtils2.isEmpty(personPasstimeDto.getPersonId()) ||
                    StringUtils2.isEmpty(personPasstimeDto.getPasstime())) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            // 日期有效性验证
            String[] times = personPasstimeDto.getPasstime().split(",");
            // An odd count means a start time has no end time: "08:00:00,09:00:00,18:00:00" splits
            // into 3 items and is rejected. A passtime made only of commas splits into no items
            // and fails the length test.
            if (times.length < 1 || (times.length % 2 != 0)) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Date start = DateUtils.parse(times[0], simpleDateFormat);
            Date end = DateUtils.parse(times[1], simpleDateFormat);
            // Equal start and end times pass, because only start.after(end) is rejected. For
            // example, "08:00:00,09:00:00" parses to 08:00 before 09:00 and is accepted.
            if (start == null || end == null || start.after(end)) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            // Checks the second and third pairs, at indexes 2-3 and 4-5, when they are present. A
            // pair whose start is empty is skipped, and items past index 5 are never parsed.
            for (int i = 2; i <= 4; i += 2) {
                if (times.length > i && StringUtils2.isNotEmpty(times[i])) {
                    start = DateUtils.parse(times[i], simpleDateFormat);
                    end = DateUtils.parse(times[i + 1], simpleDateFormat);
                    if (start == null || end == null || start.after(end)) {
                        return writeResult(msg, response, ResultCode.BAD_REQUEST);
                    }
                }
            }

            // 删除原来的数据
            PersonCache.getInstance().deletePasstimes(personPasstimeDto.getPersonId());

            // 保存
            PersonPasstime passtime = new PersonPasstime();
            // The old windows were deleted just before this, so the stored set becomes exactly
            // this request's pairs. The first pair is saved unconditionally, and later pairs are
            // saved under the same conditions the validation loop used.
            passtime.setPersonId(personPasstimeDto.getPersonId());
            passtime.setStartTime(times[0]);
            passtime.setEndTime(times[1]);
            PersonCache.getInstance().savePasstime(passtime);

            // 保存第2个
            if (times.length > 2 && StringUtils2.isNotEmpty(times[2])) {
                PersonPasstime passtime2 = new PersonPasstime();
                passtime2.setPersonId(personPasstimeDto.getPersonId());
                passtime2.setStartTime(times[2]);
                passtime2.setEndTime(times[3]);
                PersonCache.getInstance().savePasstime(passtime2);
            }

            // 保存第3个
            if (times.length > 4 && StringUtils2.isNotEmpty(times[4])) {
                PersonPasstime passtime3 = new PersonPasstime();
                passtime3.setPersonId(personPasstimeDto.getPersonId());
                passtime3.setStartTime(times[4]);
                passtime3.setEndTime(times[5]);
                PersonCache.getInstance().savePasstime(passtime3);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }

        return writeResult(msg, response, ResultCode.SUCCESS);
    }

}
