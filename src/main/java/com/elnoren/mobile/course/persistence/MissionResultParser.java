/*
 * Parses course-activity responses from raw JSON text into new Result objects that carry a status
 * and a parsed data payload. parseMissionList is the largest path: it reads the mission and group
 * arrays and converts each element with Gson. groupMissions then attaches each mission to the
 * group whose id equals the mission's group id. Empty or unparsable text gives status 0, while
 * parseLookStatus and parseMissionList otherwise copy the server's own status field into the
 * Result.
 */
package com.elnoren.mobile.course.persistence;

import com.elnoren.fanya.aphone.ui.course.CourseTopicLabel;
import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.GsonHolder;
import app.json.JsonUtils;

public class MissionResultParser {


    /**
     * Returns one entry per group, in group order, each holding the missions whose group id equals
     * that group's id. With no missions the list is empty even if groups exist. A mission whose
     * group id matches no group is left out. Example: groups 1 and 2 with missions in groups 1, 1
     * and 3 give group 1 with two missions and group 2 with none.
     */
    public final List<StudentMissionData> groupMissions(List<StudentMission> missions, List<StudentMissionGroup> groups) {
        List<StudentMissionData> data = new ArrayList<>();
        if (missions != null && missions.size() > 0) {
            for (StudentMissionGroup g : groups) {
                StudentMissionData dataGroup = new StudentMissionData();
                dataGroup.setGroup(g);
                List<StudentMission> childs = new ArrayList<>();
                for (StudentMission s : missions) {
                    if (g.getId() == s.getGroupId()) {
                        childs.add(s);
                    }
                }
                dataGroup.setChildList(childs);
                data.add(dataGroup);
            }
        }
        return data;
    }

    public Result parseStatus(String result) {
        Result r = new Result();
        if (StringUtils3.isEmpty(result)) {
            r.setStatus(0);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.optInt("status");
                // Status 1 here only means the text parsed as JSON. The server's status field, 0
                // when absent, goes into data, so {"status":0} gives status 1 with data 0.
                r.setStatus(1);
                r.setData(status);
            } catch (JSONException e) {
                e.printStackTrace();
                r.setStatus(0);
            }
        }
        return r;
    }


    public Result parseLiveStatus(String result) {
        Result r = new Result();
        // Uses isBlank, so whitespace-only text also gives status 0. Any Gson failure is caught
        // below and also gives status 0.
        if (StringUtils3.isBlank(result)) {
            r.setStatus(0);
        } else {
            try {
                LiveStatus data = GsonHolder.gson().fromJson(result, LiveStatus.class);
                r.setStatus(1);
                r.setData(data);
            } catch (Exception e) {
                e.printStackTrace();
                r.setStatus(0);
            }
        }
        return r;
    }


    public Result parseLookStatus(String result) {
        Result r = new Result();
        if (StringUtils3.isEmpty(result)) {
            r.setStatus(0);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.optInt("status");
                int islook = json.optInt("islook");
                // Both fields default to 0 when absent, so a response without a status field reads
                // as a failure.
                r.setStatus(status);
                r.setData(islook);
            } catch (JSONException e) {
                e.printStackTrace();
                r.setStatus(0);
            }
        }
        return r;
    }

    public Result parseGroupRecent(String result) {
        Result r = new Result();
        // Status starts at 0, so a JSON failure, which is only logged, still returns a failed
        // Result with no message.
        r.setStatus(0);
        if (StringUtils3.isEmpty(result)) {
            return r;
        }
        try {
            JSONObject object = new JSONObject(result);
            int rs = object.optInt("result");
            if (rs == 1) {
                r.setMessage(object.optString("msg"));
                r.setStatus(1);
                CourseTopicLabel.GroupRecentData data = JsonUtils.fromJson(object.optString("data"),
                        CourseTopicLabel.GroupRecentData.class);
                r.setData(data);
            } else {
                r.setMessage(object.optString("errorMsg"));
                r.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    public Result parseMissionList(String result) {
        Result r = new Result();
        if (StringUtils3.isBlank(result)) {
            r.setStatus(0);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.optInt("status");
                String msg = json.optString("errorMsg");
                r.setStatus(status);
                // The raw text and errorMsg are stored on every response that parses, whether it
                // succeeded or not.
                r.setRawData(result);
                r.setMessage(msg);
                if (status == 1) {
                    JSONArray activeList = json.optJSONArray("activeList");
                    JSONArray groupList = json.optJSONArray("groupList");
                    Gson g = GsonHolder.gson();
                    List<StudentMission> missions = new ArrayList<>();
                    List<StudentMissionGroup> groups = new ArrayList<>();
                    // activeList is read without a null check. If it is absent, the call throws
                    // and the catch below turns the whole Result into status 0.
                    for (int i = 0; i < activeList.length(); i++) {
                        StudentMission m = g.fromJson(activeList.optJSONObject(i).toString(), StudentMission.class);
                        missions.add(m);
                    }
                    // groupList may be absent, which leaves groups empty, and then groupMissions
                    // returns an empty list even when missions were parsed.
                    if (groupList != null) {
                        for (int i = 0; i < groupList.length(); i++) {
                            JSONObject object = groupList.optJSONObject(i);
                            StudentMissionGroup group = GsonHolder.gson().fromJson(object.toString(), StudentMissionGroup.class);
                            groups.add(group);
                        }
                    }
                    r.setData(groupMissions(missions, groups));
                }
            } catch (Exception e) {
                e.printStackTrace();
                r.setStatus(0);
            }
        }
        return r;
    }
}
