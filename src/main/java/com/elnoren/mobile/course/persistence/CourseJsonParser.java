/*
 * Turns raw JSON response strings from course endpoints into app models, mostly wrapped in a
 * Result whose status is 1 on success and 0 otherwise. The parse methods are independent of each
 * other. Each first guards against an empty string, then reads fields with org.json opt methods,
 * so missing keys yield defaults. Nested payloads go to the shared Gson instance, GearBeanParser
 * or DataParser. JSON errors are printed and turned into a failure status or a null return, not
 * rethrown. The static parameterizedType helper builds generic Types for Gson without writing a
 * TypeToken subclass.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.utils.StringUtils;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Content;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.GearBeanParser;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.study.contacts.coursebean.StudentClassMember;
import com.elnoren.fanya.common.model.StudentCourseDetail;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataListOld;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api2.JobStatusData;
import app.content.GsonHolder;
import com.google.gson.reflect.TypeToken;
import app.util4.CommonUtils2;

public class CourseJsonParser {

    /**
     * 创建ParameterizedType参数类型数据
     */
    public static ParameterizedType parameterizedType(final Class rawType, final Type... typeArguments) {
        // The anonymous ParameterizedType has no owner type: parameterizedType(TDataListOld.class,
        // HomeworkInfo.class), for example, stands for TDataListOld of HomeworkInfo. The
        // typeArguments array is returned as passed in.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }

    /**
     * The numeric "result" field becomes the status. Only result 1 parses "data" into
     * ClassStudentListData of StudentClassMember; any other value copies "msg" into the message.
     */
    public Result parseStudentList(String rs) {
        Result result = new Result();
        if (StringUtils3.isEmpty(rs)) {
            result.setStatus(0);
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(rs);
            // optInt yields 0 when "result" is missing or not numeric, so such bodies take the
            // failure branch.
            int resultInt = jsonObject.optInt("result");
            result.setStatus(resultInt);
            if (resultInt == 1) {
                String dataString = jsonObject.optString("data");
                ParameterizedType type = DataParser.type(ClassStudentListData.class, StudentClassMember.class);
                result.setData((ClassStudentListData<StudentClassMember>) GsonHolder.gson().fromJson(dataString, type));
                // When "data" is missing, optString returns an empty string, which Gson turns into
                // null. The empty list object set here means a status-1 result always carries
                // data.
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<StudentClassMember>());
                }
            } else {
                result.setMessage(jsonObject.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * The status comes from the boolean "result", and "status" only picks the default message when
     * "msg" is blank. For example, {"result":true,"status":"0"} gives status 1 with the success
     * text. An empty body keeps the preset status 0 and failure message.
     */
    public Result parseCookieVerify(String rs) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证cookie失败");

        if (StringUtils3.isEmpty(rs)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(rs);
            String status = jsonObject.optString("status");
            // optBoolean reads true from a boolean true or the string "true". A missing key or any
            // other value reads as false.
            boolean success = jsonObject.optBoolean("result");
            result.setStatus(success ? 1 : 0);
            String msg = jsonObject.optString("msg");
            if (CommonUtils2.isBlank(msg)) {
                if ("0".equals(status)) {
                    msg = "验证镜像cookie成功";
                } else {
                    msg = "连接服务器异常，请稍后再试";
                }
            }
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first parsed Course with canStudy forced to false, or null when parseFirst finds
     * none.
     */
    public Course parseCourse(String rs) {
        if (StringUtils3.isEmpty(rs)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(rs);
            GearBeanParser<Course> parser = new GearBeanParser<Course>(Course.class);
            Course course = parser.parseFirst(jsonObject);
            if (course != null) {
                course.canStudy = false;
            }
            return course;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the first Clazz with GearBeanParser, then overrides isstart from the first "data"
     * element, defaulting to true when that key is absent. If "data" is missing or empty, isstart
     * keeps the value GearBeanParser gave it.
     */
    public Clazz parseClazz(String rs) {
        if (StringUtils3.isEmpty(rs)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(rs);
            GearBeanParser<Clazz> parser = new GearBeanParser<Clazz>(Clazz.class);
            Clazz clazz = parser.parseFirst(jsonObject);
            final JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                final JSONObject dataObject = dataArray.optJSONObject(0);
                if (dataObject != null) {
                    clazz.isstart = dataObject.optBoolean("isstart", true);
                }
            }
            return clazz;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like parseCookieVerify, except the status itself comes from "status": only "0" counts as
     * success, and optString also renders a numeric 0 as "0". Example: {"status":0} with no msg
     * gives status 1 and the success text.
     */
    public Result parseCookieStatus(String rs) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证镜像cookie失败");

        if (StringUtils3.isEmpty(rs)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(rs);
            String status = jsonObject.optString("status");
            String msg = jsonObject.optString("msg");
            if (CommonUtils2.isBlank(msg)) {
                if ("0".equals(status)) {
                    msg = "验证镜像cookie成功";
                } else {
                    msg = "连接服务器异常，请稍后再试";
                }
            }
            result.setStatus("0".equals(status) ? 1 : 0);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Success needs "result" true, a parsable "data" object and a non-empty video URL. Failures
     * without a server message get a fixed retry message.
     */
    public Result parseVideoObject(String rs) {
        Result result = new Result();
        if (StringUtils3.isEmpty(rs)) {
            result.setStatus(0);
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(rs);
            boolean success = jsonObject.optBoolean("result");
            if (success) {
                // A missing "data" object is treated like an unparsable video object.
                JSONObject dataObject = jsonObject.optJSONObject("data");
                CloudVideoObject cloudVideoObject = dataObject == null ? null : GsonHolder.gson().fromJson(dataObject.toString(), CloudVideoObject.class);
                if (cloudVideoObject != null) {
                    // The hd URL is preferred unless it is blank. With hd "" and sd non-empty, sd
                    // is used; with both empty, the result fails with status 0.
                    String url = !StringUtils3.isBlank(cloudVideoObject.getHd()) ? cloudVideoObject.getHd() : cloudVideoObject.getSd();
                    if (StringUtils3.isEmpty(url)) {
                        result.setStatus(0);
                        result.setMessage("暂时无法播放，请稍后再试…");
                    } else {
                        result.setStatus(1);
                        result.setData(cloudVideoObject);
                    }
                } else {
                    result.setStatus(0);
                    result.setMessage("暂时无法播放，请稍后再试…");
                }
            } else {
                // When "result" is false, the server's "msg" becomes the message, or an empty
                // string if it is absent.
                String msg = jsonObject.optString("msg");
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setStatus(0);
        }

        return result;
    }

    /**
     * Copies per-knowledge job counts from a response keyed by knowledge id into the given list,
     * and returns that same list. A body that is empty, is not JSON or contains "msg" returns null
     * and leaves the list untouched. Example: {"k1":{"finishcount":2}} gives knowledge k1 2
     * finished and 0 for the other three counts.
     */
    public List<Knowledge> fillKnowledgeCounts(String rs, List<Knowledge> knowledges) {
        if (StringUtils3.isEmpty(rs)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(rs);
            String msg = jsonObject.optString("msg", null);
            if (msg == null) {
                for (Knowledge k : knowledges) {
                    // A knowledge id that is not a key in the response gets default counts of 0.
                    JSONObject countsJson = jsonObject.optJSONObject(k.id);
                    if (countsJson == null)
                        countsJson = new JSONObject();
                    k.jobUnfinishedCount = countsJson.optInt("unfinishcount", 0);
                    k.jobFinishedCount = countsJson.optInt("finishcount", 0);
                    k.clickcount = countsJson.optInt("clickcount", 0);
                    k.openlock = countsJson.optInt("openlock", 0);
                }
                return knowledges;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Status becomes 1 only when "status" reads as true. An empty body, invalid JSON, or a missing
     * or false field leaves 0, and no message is ever set.
     */
    public Result parseStatus(String rs) {
        Result result = new Result();
        result.setStatus(0);

        if (!StringUtils3.isEmpty(rs)) {
            try {
                JSONObject jsonObject = new JSONObject(rs);
                boolean status = jsonObject.optBoolean("status");
                result.setStatus(status ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reports class membership as a code. 0 means no body and no clazzId; 1 means a class was
     * resolved; 2 means the response lists no classes; 3 means an "error" key or malformed JSON.
     * An empty body with a clazzId trusts that id and returns 1. ownerActivity is not read.
     */
    public StudentInClazzResult parseStudentInClazz(String rs, String clazzId, String personid, LifecycleOwner ownerActivity) {
        final StudentInClazzResult result = new StudentInClazzResult();

        if (StringUtils3.isEmpty(rs)) {
            if (StringUtils3.isEmpty(clazzId)) {
                result.setWhetherStudentInClazz(0);
            } else {
                result.setWhetherStudentInClazz(1);
                result.setClazzid(clazzId);
            }
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(rs);
            if (jsonObject.has("error")) {
                result.setWhetherStudentInClazz(3);
            } else {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    //第一个班级的信息作为默认值
                    String backupsclazzid = jsonArray.getJSONObject(0).optString("clazzid");
                    int backupspopupagreement = jsonArray.getJSONObject(0).optInt("popupagreement", 0);
                    String backupspersonid = jsonArray.getJSONObject(0).optString("personid");
                    String backupscreatetime = jsonArray.getJSONObject(0).optString("createtime");
                    result.setCreatetime(backupscreatetime);
                    // Example: clazzId "0" with data [{"clazzid":"7"}] yields clazzid "7" and code
                    // 1. updatePersonId is never set on this branch.
                    if (StringUtils3.isBlank(clazzId) || StringUtils3.isEqual("0", clazzId)) {
                        result.setPopupagreement(backupspopupagreement);
                        result.setClazzid(backupsclazzid);
                        result.setWhetherStudentInClazz(1);
                        result.setPersonid(backupspersonid);
                    } else {
                        boolean findClazzId = false;
                        // Linear scan in which the first element whose clazzid equals the
                        // requested id wins.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (Objects.equals(clazzId, jsonArray.getJSONObject(i).optString("clazzid"))) {
                                int popupagreement = jsonArray.getJSONObject(i).optInt("popupagreement", 0);
                                String personId = jsonArray.getJSONObject(i).optString("personid");
                                String createtime = jsonArray.getJSONObject(i).optString("createtime");
                                result.setClazzid(clazzId);
                                result.setPopupagreement(popupagreement);
                                result.setPersonid(personId);
                                result.setCreatetime(createtime);
                                result.setWhetherStudentInClazz(1);
                                findClazzId = true;
                                break;
                            }
                        }
                        if (!findClazzId) {
                            result.setPopupagreement(backupspopupagreement);
                            result.setClazzid(backupsclazzid);
                            result.setWhetherStudentInClazz(1);
                            result.setPersonid(backupspersonid);
                        }
                        // Flags updatePersonId when the first element's personid is a real id
                        // (non-empty and not "0") and the chosen personid differs from the
                        // caller's. Example: caller "5", chosen "9", first element "9" gives 1.
                        if (!StringUtils.isEmpty(backupspersonid) && !"0".equals(backupspersonid)
                                && !Objects.equals(personid, result.getPersonid())) {
                            result.setUpdatePersonId(1);
                        }
                    }
                } else {
                    result.setWhetherStudentInClazz(2);
                }
            }
        } catch (JSONException e) {
            result.setWhetherStudentInClazz(3);
        }

        return result;
    }

    /**
     * Flattens the details into one display list. Each detail adds an ITEM_LABEL Content, with its
     * title on the left and its right value on the right, followed by its subtitle Content items.
     * The raw body is kept in rawData, and "status" true without "data" succeeds with an empty
     * list.
     */
    public Result parseStudentCourseDetails(String rs) {
        final Result result = new Result();
        result.setRawData(rs);

        if (StringUtils3.isEmpty(rs)) {
            result.setStatus(0);
            return result;
        }

        try {
            final List<Content> sdkList = new ArrayList<>();
            final JSONObject jsonObject = new JSONObject(rs);
            boolean status = jsonObject.optBoolean("status");
            if (status) {
                final JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    final String dataJson = dataArray.toString();
                    final List<StudentCourseDetail> detailList = GsonHolder.gson().fromJson(dataJson, new TypeToken<List<StudentCourseDetail>>() {
                    }.getType());
                    for (StudentCourseDetail detail : detailList) {
                        Content content = new Content();
                        content.setItemType(Content.ItemType.ITEM_LABEL.ordinal());
                        content.setLeft(detail.getTitle());
                        content.setRight(detail.getRight());
                        sdkList.add(content);
                        if (detail.getSubtitle() != null && !detail.getSubtitle().isEmpty()) {
                            sdkList.addAll(detail.getSubtitle());
                        }
                    }
                }
                result.setStatus(1);
                result.setData(sdkList);
            } else {
                result.setMessage(jsonObject.optString("msg"));
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * A blank or malformed body returns JobStatusData as constructed. Missing keys read as false
     * and as an empty message.
     */
    public JobStatusData parseCheckResult(String rs) {
        final JobStatusData data = new JobStatusData();
        if (!StringUtils3.isBlank(rs)) {
            try {
                final JSONObject jsonObject = new JSONObject(rs);
                data.status = jsonObject.optBoolean("status");
                data.pass = jsonObject.optBoolean("pass");
                data.message = jsonObject.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Deserialises the whole body as TDataListOld of HomeworkInfo and then forces its result flag
     * to true, whatever the server sent. An empty body returns a fresh list whose flag is not set.
     */
    public TDataListOld<HomeworkInfo> parseHomeworkList(String rs) {
        final TDataListOld<HomeworkInfo> result = new TDataListOld<>();
        if (!StringUtils3.isEmpty(rs)) {
            ParameterizedType type = parameterizedType(TDataListOld.class, HomeworkInfo.class);
            TDataListOld<HomeworkInfo> data = GsonHolder.gson().fromJson(rs, type);
            data.setResult(true);
            return data;
        }
        return result;
    }

    /**
     * On success the status is 1 and the data is the first data item's numeric "status".
     */
    public Result<Integer> parseHomeworkStatus(String rs) {

        final Result<Integer> result = new Result<>();

        result.setStatus(0);
        if (!StringUtils3.isEmpty(rs)) {
            try {
                final JSONObject jsonObject = new JSONObject(rs);
                // A missing "data" array or first item leaves the status at 0. A missing "status"
                // reads as 0 but still counts as success.
                final JSONArray dataArray = jsonObject.optJSONArray("data");
                final JSONObject first = dataArray == null ? null : dataArray.optJSONObject(0);
                if (first != null) {
                    int status = first.optInt("status");
                    result.setStatus(1);
                    result.setData(status);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
