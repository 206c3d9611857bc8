/*
 * Turns the JSON body held in a Result into status, message and data, written back onto that same
 * Result, so a caller passes in a Result whose raw data is already loaded and reads the outcome
 * from it afterwards. Two response conventions are handled. Class info, group plans and the
 * generic status parser use an integer "result" field equal to 1. Group creation and simple
 * actions use a boolean "status" field. Any exception while parsing, including malformed JSON, is
 * caught and turns the Result into status 0 with a fixed failure message. One shared instance is
 * reached through getInstance.
 */
package com.elnoren.mobile.fanya;

import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassManageParser {


    /**
     * 单例工具类
     */
    public static class InstanceHolder {
        /**
         * Built when InstanceHolder is first initialized, which the outer getInstance triggers on
         * its first call.
         */
        public static ClassManageParser instance = new ClassManageParser();

        public static ClassManageParser getInstance() {
            return instance;
        }
    }

    public static ClassManageParser getInstance() {
        return ClassManageParser.InstanceHolder.getInstance();
    }

    /**
     * 解析班级管理信息
     */
    public void parseClassManageInfo(Result result) {
        try {
            String rawData = result.getRawData();
            JSONObject json = new JSONObject(rawData);
            // optInt yields 0 when "result" is absent or not numeric, so such a body takes the
            // else branch as a failure.
            int status = json.optInt("result");
            if (status == 1) {
                // Status is written only on success; the else branch sets just the message and
                // leaves whatever status the Result already carried.
                result.setStatus(status);
                ClassManageInfo classManageInfo = new ClassManageInfo();
                classManageInfo.setStudentCount(json.optInt("studentCount"));
                classManageInfo.setReview(json.optInt("review"));
                classManageInfo.setAlertClazzDetail(json.optInt("alertClazzDetail"));
                // 邀请码图片
                classManageInfo.setClsInviteCodeImg(json.optString("clsInviteCodeImg"));
                classManageInfo.setAddStudentBycouseSet(json.optInt("addStudentBycouseSet"));
                classManageInfo.setEnableInvitecode(json.optInt("enableInvitecode"));
                classManageInfo.setIsMoreStudet(json.optInt("isMoreStudet"));
                // 邀请码
                classManageInfo.setClsInviteCode(json.optString("clsInviteCode"));
                // 班级名称
                classManageInfo.setClazzName(json.optString("clazzName"));
                classManageInfo.setGroupPower(json.optInt("groupPower"));
                classManageInfo.setIsretire(json.optInt("isretire"));
                // 班级分组列表
                JSONArray jsonArray = json.optJSONArray("group");
                List<ClassManageGroup> mGroupList = new ArrayList<>();
                // A missing or empty "group" array leaves the list empty, so setGroup below
                // receives an empty list rather than null.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An element that is not a JSON object makes this cast throw; the catch
                        // below then marks the whole response as failed, even though earlier
                        // fields were already read.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject != null) {
                            ClassManageGroup classManageGroup = new ClassManageGroup();
                            classManageGroup.setGroupId(jsonObject.optInt("groupId"));
                            classManageGroup.setGroupName(jsonObject.optString("groupName"));
                            classManageGroup.setGroupStudentCount(jsonObject.optInt("groupStudentCount"));
                            mGroupList.add(classManageGroup);
                        }
                    }
                }
                classManageInfo.setGroup(mGroupList);
                // Data is attached only here in the success branch, so a failed response carries
                // no ClassManageInfo from this method.
                result.setData(classManageInfo);
                result.setMessage(json.optString("msg"));
            } else {
                result.setMessage(json.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage("解析数据失败");
        }
    }

    /**
     * The caller passes the group name it requested, because only "status", "msg" and the new "id"
     * are read from the response. For example, {"status":true,"id":42} with name "A" yields a
     * group with id 42, name "A" and message "操作成功".
     */
    public void parseCreateGroupResult(Result result, String name) {
        String rawData = result.getRawData();
        try {
            JSONObject rootJo = new JSONObject(rawData);
            boolean status = rootJo.optBoolean("status");
            String msg = rootJo.optString("msg");
            // The message is set before branching, so a failed response still carries the server's
            // "msg".
            result.setMessage(msg);
            if (status) {
                ClassManageGroup classManageGroup = new ClassManageGroup();
                classManageGroup.setGroupId(rootJo.optLong("id"));
                classManageGroup.setGroupName(name);
                result.setData(classManageGroup);
                result.setStatus(1);
                // An empty server message on success is replaced with a default text.
                if (StringUtils3.isEmpty(msg)) {
                    result.setMessage("操作成功");
                }
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage("数据解析失败");
        }
    }

    /**
     * Uses the same boolean-status handling as parseCreateGroupResult but builds no data object;
     * {"status":false,"msg":"x"} gives status 0 and message "x".
     */
    public void parseSimpleResult(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            boolean status = jsonObject.optBoolean("status");
            String msg = jsonObject.optString("msg");
            result.setMessage(msg);
            if (status) {
                result.setStatus(1);
                if (StringUtils3.isEmpty(msg)) {
                    result.setMessage("操作成功");
                }
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage("数据解析失败");
            e.printStackTrace();
        }
    }

    /**
     * 解析小组计划列表
     */
    public void parseGroupPlanList(Result result) {
        try {
            String rawData = result.getRawData();
            JSONObject json = new JSONObject(rawData);
            int status = json.optInt("result");
            if (status == 1) {
                result.setStatus(status);
                JSONObject mJSONObject = json.optJSONObject("data");
                // When "data" is missing, the result still ends with status 1 and the message but
                // no data, so callers must allow a missing payload on success.
                if (mJSONObject != null) {
                    JSONArray jsonArray = mJSONObject.optJSONArray("groupPlanList");
                    List<BrivoTiaPlan> mGroupPlanList = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            if (jsonObject != null) {
                                BrivoTiaPlan brivoTiaPlan = new BrivoTiaPlan();
                                // Every plan field, including flags such as defaultPlan, is read
                                // as a string through optString, which gives "" for absent keys.
                                brivoTiaPlan.setCopyGroupPlan(jsonObject.optString("copyGroupPlan"));
                                brivoTiaPlan.setCancelDefaultPlan(jsonObject.optString("cancelDefaultPlan"));
                                brivoTiaPlan.setDeleteGroupPlan(jsonObject.optString("deleteGroupPlan"));
                                brivoTiaPlan.setGroupPlanName(jsonObject.optString("groupPlanName"));
                                brivoTiaPlan.setGroupPlanId(jsonObject.optString("groupPlanId"));
                                brivoTiaPlan.setDefaultPlan(jsonObject.optString("defaultPlan"));
                                brivoTiaPlan.setRenameGroupPlan(jsonObject.optString("renameGroupPlan"));
                                mGroupPlanList.add(brivoTiaPlan);
                            }
                        }
                    }
                    result.setData(mGroupPlanList);
                }
                result.setMessage(json.optString("msg"));
            } else {
                result.setMessage(json.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage("解析数据失败");
        }
    }

    /**
     * 通用的状态解析
     */
    public void parseStatusResult(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            // Uses the integer "result" convention; unlike the other methods, a failure replaces
            // the message with "errorMsg".
            int status = jsonObject.optInt("result");
            String msg = jsonObject.optString("msg");
            result.setMessage(msg);
            if (status == 1) {
                result.setStatus(status);
                if (StringUtils3.isEmpty(msg)) {
                    result.setMessage("操作成功");
                }
            } else {
                // If "errorMsg" is absent, optString returns "", so the "msg" set above is
                // overwritten with an empty string.
                result.setMessage(jsonObject.optString("errorMsg"));
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage("数据解析失败");
        }
    }

}
