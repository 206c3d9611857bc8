/*
 * Maps a mission-library JSON reply onto a Result. It keeps the raw text and sets status 1, with
 * the decoded MissionLibListData as data, only when that object's result is 1.
 */
package com.elnoren.mobile.course.persistence;

import com.elnoren.mobile.course.bean.MissionLibListData;
import com.gartetor.loader.Result;
import app.util4.CommonUtils2;
import app.json.JsonUtils;
import com.gartetor.util.StringUtils3;

public class MissionLibParser {

    public Result parseMissionLib(String raw) {
        Result result = new Result();
        result.setRawData(raw);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(raw)) {
            return result;
        }
        MissionLibListData missionLibListData = JsonUtils.fromJson(raw, MissionLibListData.class);
        if (missionLibListData.getResult() == 1) {
            result.setData(missionLibListData);
            result.setStatus(1);
        } else {
            String msg = missionLibListData.getMsg();
            result.setStatus(0);
            // A failure with an empty msg falls back to a fixed default text, so a failed Result
            // always carries a message.
            result.setMessage(StringUtils3.isEmpty(msg) ? "数据出错了。。。" : msg);
        }
        return result;
    }

}
