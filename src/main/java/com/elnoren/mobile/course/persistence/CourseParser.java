/*
 * Turns raw server JSON text into Result objects, Course and CourseQrCode models, authority lists
 * and contact lists, with one method per response shape. The methods share no state. Most build
 * their return value before parsing, so empty input or a caught JSON error hands back that
 * default, partly filled if the failure came midway. Success is read from one of several keys
 * (result, status, succ), a message is copied from msg or errorMsg, and nested JSON goes to Gson,
 * GsonHolder or JsonUtils for typed lists. parameterized supplies the generic type Gson needs for
 * TListData, and createFiledClazz supplies the entry that parseAssignClazzes inserts ahead of
 * filed classes.
 */
package com.elnoren.mobile.course.persistence;

import android.content.Context;

import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.GearBeanParser;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;
import app.util4.CommonUtils2;
import app.json.JsonUtils;
import app.content.GsonHolder;
import com.elnoren.library.app.AppLifecycleManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseParser {

    /**
     * Builds a minimal ParameterizedType with no owner, so Gson can decode a generic type such as
     * TListData<ContactPersonInfo> that a plain Class cannot express. The typeArguments array is
     * returned as the same array, not a copy.
     */
    public static ParameterizedType parameterized(final Class rawType, final Type... typeArguments) {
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
     * Creates the synthetic class entry with the fixed id "-1000" and a name from string
     * resources. It reads the Application from AppLifecycleManager, so that must be available when
     * it is called.
     */
    public final TeacherAssignClazz createFiledClazz() {
        TeacherAssignClazz clazz = new TeacherAssignClazz();
        clazz.setId("-1000");
        Context context = AppLifecycleManager.getInstance().getApplication();
        clazz.setName(context.getString(R.string.course_clazz_filed_clazzs));// 已归档班级
        return clazz;
    }

    /**
     * Parses rawData as a JSON object and returns the first item found by the caller's parser. Any
     * exception, including malformed text, yields null.
     */
    public Knowledge parseKnowledge(GearBeanParser<Knowledge> gearKnowledge, String rawData) {
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            return gearKnowledge.parseFirst(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * result and errorMsg are copied before the success check, so a reply with result 0 still
     * carries its error message. The Clazz is attached only when result is 1 and data is a
     * non-blank string.
     */
    public Result parseClazzId(String rawData) {
        Result result = new Result();
        // Blank input returns a Result on which this method has set nothing.
        if (CommonUtils2.isBlank(rawData)) {
            return result;
        }
        try {
            BaseGearBean clazz = new Clazz();
            JSONObject jsonObject = new JSONObject(rawData);
            int r = jsonObject.optInt("result");
            String msg = jsonObject.optString("errorMsg");
            result.setStatus(r);
            result.setMessage(msg);
            if (r == 1) {
                // data arrives as a JSON-encoded string rather than a nested object, so it is read
                // with optString and parsed a second time; only clazzid is taken from it.
                String data = jsonObject.optString("data");
                if (CommonUtils2.isNotBlank(data)) {
                    JSONObject childObj = new JSONObject(data);
                    clazz.id = childObj.optString("clazzid");
                    result.setData(clazz);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 班级列表解析
     */
    public Result<List<TeacherAssignClazz>> parseAssignClazzes(String rawData) {
        Result<List<TeacherAssignClazz>> result = new Result<List<TeacherAssignClazz>>();
        // Status starts at 0 and becomes 1 as soon as result is 1. An exception before that point
        // leaves status 0; an exception inside the loop leaves status 1 with no data set.
        result.setStatus(0);
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int r = jsonObject.optInt("result");
            if (r == 1) {
                result.setStatus(1);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                List<TeacherAssignClazz> clazzes = new ArrayList<TeacherAssignClazz>();

                // 已归档班级
                TeacherAssignClazz clazz_filed = createFiledClazz();
                clazz_filed.setIsFiled(1);// 已归档
                // filedcount counts the items whose isFiled is 1, and that count becomes the filed
                // entry's studentCount.
                int filedcount = 0;
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        // optJSONObject returns null for an element that is not an object. The
                        // next call on dataObj then throws, and the outer catch turns that into
                        // the partial result described above.
                        JSONObject dataObj = jsonArray.optJSONObject(i);
                        TeacherAssignClazz teacherAssignClazz = new TeacherAssignClazz();
                        int isFiled = dataObj.optInt("isFiled");
                        teacherAssignClazz.setId(dataObj.optString("id"));
                        teacherAssignClazz.setName(dataObj.optString("name"));
                        teacherAssignClazz.setIsFiled(dataObj.optInt("isFiled"));
                        teacherAssignClazz.setStudentCount(dataObj.optInt("studentCount"));
                        // clazzAssign is decoded by Gson into TeacherDetail objects, and a missing
                        // array gives an empty list, so every item gets a list here.
                        JSONArray array = dataObj.optJSONArray("clazzAssign");
                        if (array != null) {
                            Type type = new com.google.gson.reflect.TypeToken<List<TeacherAssignClazz.TeacherDetail>>() {
                            }.getType();
                            List<TeacherAssignClazz.TeacherDetail> teacherDetails =
                                    JsonUtils.getGson().fromJson(array.toString(), type);
                            teacherAssignClazz.setClazzAssign(teacherDetails);
                        } else {
                            teacherAssignClazz.setClazzAssign(new ArrayList<TeacherAssignClazz.TeacherDetail>());
                        }
                        // The filed entry is added just before the first filed item, and the
                        // contains check keeps it from being added twice. Its studentCount is set
                        // only when the last array element is itself filed. For example, filed A,
                        // unfiled B, filed C gives the list entry, A, B, C with count 2. Filed A,
                        // unfiled B never sets the count.
                        if (isFiled == 1) {// 归档
                            filedcount++;
                            if (i == jsonArray.length() - 1) {
                                clazz_filed.setStudentCount(filedcount);
                            }
                            if (!clazzes.contains(clazz_filed)) {
                                clazzes.add(clazz_filed);
                            }
                        }
                        clazzes.add(teacherAssignClazz);
                    }
                }
                result.setData(clazzes);
            } else {
                result.setMessage(jsonObject.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /* 判断状态 */
    public Result parseStatusMessage(String rawData) {
        // Reads status as a boolean and maps true to 1, and false or a missing key to 0.
        // parseStatus, by contrast, reads status as an int.
        Result result = new Result();
        result.setStatus(0);
        if (!StringUtils3.isEmpty(rawData)) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                boolean status = jsonObject.optBoolean("status", false);
                String message = jsonObject.optString("msg");
                result.setStatus(status ? 1 : 0);
                result.setMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Status comes from result. The list is read only when result is 1 and data is a non-blank
     * JSON string whose own list field Gson decodes. Only JSONException is caught, so a Gson parse
     * error reaches the caller.
     */
    public Result<List<CourseData>> parseCourseData(String rawData) {
        Result<List<CourseData>> result = new Result<List<CourseData>>();
        if (CommonUtils2.isBlank(rawData)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int r = jsonObject.optInt("result");
            result.setStatus(r);
            if (r == 1) {
                String data = jsonObject.optString("data");
                if (CommonUtils2.isNotBlank(data)) {
                    JSONObject childObject = new JSONObject(data);
                    String listString = childObject.optString("list");
                    Type type = new com.google.gson.reflect.TypeToken<List<CourseData>>() {
                    }.getType();
                    List<CourseData> list = GsonHolder.gson().fromJson(listString, type);
                    result.setData(list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<CourseAuthority> parseCourseAuthorities(String rawData) {
        // Starts as an empty list, which is returned for empty input, malformed JSON or a missing
        // data array; otherwise it is replaced by the Gson list.
        List<CourseAuthority> result = new ArrayList<>();
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                Type type = new com.google.gson.reflect.TypeToken<List<CourseAuthority>>() {
                }.getType();
                result = GsonHolder.gson().fromJson(jsonArray.toString(), type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the int status and msg as they are, so any status value the server sends reaches the
     * caller, not just 0 or 1; a missing status reads as 0.
     */
    public Result parseStatus(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        if (!StringUtils3.isEmpty(rawData)) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                int status = jsonObject.optInt("status");
                String message = jsonObject.optString("msg");
                result.setStatus(status);
                result.setMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Takes the first Course found by GearBeanParser and sets canStudy to false whatever the
     * response contained.
     */
    public Course parseCourse(String rawData) {
        if (StringUtils3.isEmpty(rawData)) {
            return null;
        }
        Course course = null;
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            GearBeanParser<Course> gearCourse = new GearBeanParser<Course>(Course.class);
            course = gearCourse.parseFirst(jsonObject);
            // parseFirst may return null, and then null is returned.
            if (course != null) {
                course.canStudy = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Only the first element of the data array is decoded; an empty or missing array leaves the
     * result null.
     */
    public CourseQrCode parseCourseQrCode(String rawData) {
        if (StringUtils3.isEmpty(rawData)) {
            return null;
        }
        CourseQrCode courseQrCode = null;
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                courseQrCode = GsonHolder.gson().fromJson(jsonArray.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courseQrCode;
    }

    /**
     * The raw text is stored on the Result before any check, so callers can read it even when
     * parsing fails. result 1 copies msg; any other value copies errorMsg. Any exception forces
     * status 0.
     */
    public Result parseSimpleData(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(rawData)) {
            return result;
        }
        try {
            SimpleData simpleData = GsonHolder.gson().fromJson(result.getRawData(), SimpleData.class);
            if (simpleData != null) {
                if (simpleData.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(simpleData.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(simpleData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * Only the status field is read, defaulting to 0, and no message is set.
     */
    public Result parseStatusCode(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int status = jsonObject.optInt("status", 0);
            result.setStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * getBoolean, unlike the opt methods, throws when succ is missing or cannot be read as a
     * boolean. That JSONException is caught and leaves status 0 with no message, while an explicit
     * false sets the fixed failure text.
     */
    public Result parseSuccess(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            boolean succ = jsonObject.getBoolean("succ");
            if (succ) {
                result.setStatus(1);
            } else {
                result.setStatus(0);
                result.setMessage("设置章节序号失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same steps as parseSimpleData: status 1 with msg when result is 1, otherwise status 0 with
     * errorMsg.
     */
    public Result parseSimpleResult(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(rawData)) {
            return result;
        }
        try {
            SimpleData simpleData = GsonHolder.gson().fromJson(result.getRawData(), SimpleData.class);
            if (simpleData != null) {
                if (simpleData.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(simpleData.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(simpleData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * A result of 0, or no result key, marks the list failed and copies errorMsg. Any other value
     * decodes data as TListData<ContactPersonInfo> and marks it successful. For example, result 1
     * with no data key makes optString return an empty string, Gson returns null for it, and the
     * fallback supplies an empty list.
     */
    public TListData<ContactPersonInfo> parseContactList(String raw) {
        TListData<ContactPersonInfo> listData = new TListData<ContactPersonInfo>();
        if (StringUtils3.isEmpty(raw)) {
            return listData;
        }
        try {
            JSONObject json = new JSONObject(raw);
            int result = json.optInt("result", 0);
            if (result == 0) {
                listData.setResult(false);
                listData.setMsg(json.optString("errorMsg"));
            } else {
                Type type = parameterized(TListData.class, ContactPersonInfo.class);
                // The default listData is replaced by the Gson result; if Gson returns null,
                // an empty listData is used instead.
                listData = GsonHolder.gson().fromJson(json.optString("data"), type);
                if (listData == null) {
                    listData = new TListData<ContactPersonInfo>();
                }
                listData.setResult(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listData;
    }

    /**
     * Returns null unless result is 1. Then data, a JSON-encoded string, is parsed again and
     * copied field by field into a new Course.
     */
    public Course parseCourseDetail(String rawData) {
        Course course = null;
        try {
            JSONObject object = new JSONObject(rawData);
            int result = object.optInt("result");
            if (result == 1) {// 成功
                object = new JSONObject(object.optString("data"));
                course = new Course();
                course.name = object.optString("name");
                course.imageurl = object.optString("imageurl");
                course.mappingcourseid = object.optInt("mappingcourseid");
                course.id = object.optString("id");
                course.jobcount = object.optInt("jobcount");
                course.bulletformat = object.optString("bulletformat");
                Type type = new com.google.gson.reflect.TypeToken<List<Knowledge>>() {
                }.getType();
                // The decoded chapters are all added before sortKnowledge is called, so the sort
                // covers the whole list.
                List<Knowledge> chapters = JsonUtils.fromJsonType(object.optString("list"), type);
                course.chapterList.addAll(chapters);
                course.sortKnowledge();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Status becomes 1 only when imageUrl is present and non-empty, and the URL string itself
     * becomes the data.
     */
    public Result parseImageUrl(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            String imageUrl = object.optString("imageUrl");
            if (!StringUtils3.isEmpty(imageUrl)) {
                result.setStatus(1);
                result.setData(imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
