/*
 * Turns the JSON text of course detail replies into beans and flags, one method per reply shape.
 * Each method parses with org.json and copies named fields with opt getters, so a missing key
 * gives a default value instead of an error. Nested arrays that arrive as strings are handed to
 * Gson. Every method except parseSimpleData catches parse failures itself: parseKnowledge,
 * applyKnowledgeState and the two course parsers return null, parseChapterUnlocked gives false,
 * parseCourseAuthority an empty Result and parseStudentInClazz a status code. applyKnowledgeState
 * is the only method that writes into objects it is given.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.persistence;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.utils.StringUtils;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Clazz2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.reader.util.ListUtils;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;
import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailResponseParser {

    /**
     * Reads only the first element of data; its card.data field is a JSON array held as a string,
     * which Gson turns into the card list. Empty input, an empty or absent data array, or any
     * exception gives null.
     */
    public Knowledge2 parseKnowledge(String json) {
        if (StringUtils3.isEmpty(json))
            return null;

        try {
            JSONObject jsonRoot = new JSONObject(json);
            JSONArray datas = jsonRoot.optJSONArray("data");
            if (datas != null && datas.length() > 0) {
                JSONObject data = (JSONObject) datas.get(0);
                Knowledge2 knowledge = new Knowledge2();
                knowledge.id = data.optString("id");
                knowledge.layer = data.optInt("layer");
                knowledge.name = data.optString("name");
                knowledge.label = data.optString("label");
                knowledge.createtime = data.optLong("createtime");
                knowledge.lastmodifytime = data.optLong("lastmodifytime");
                JSONObject card = data.optJSONObject("card");
                knowledge.cardList = GsonHolder.gson().fromJson(card.optString("data"),
                        new TypeToken<List<KnowledgeCard>>() {
                        }.getType());
                return knowledge;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the entry keyed by chapterId at the top level. A non-zero openlock gives true; with
     * openlock 0 the result is whether unfinishcount equals 0, and a missing count reads as -1.
     * For example, {"c1":{"openlock":0,"unfinishcount":2}} gives false and {"c1":{"openlock":1}}
     * gives true. Empty input gives false.
     */
    public Boolean parseChapterUnlocked(String json, String chapterId) {
        Boolean flag = Boolean.FALSE;
        if (!StringUtils3.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject jsonObj = jsonObject.optJSONObject(chapterId);
                int openlock = jsonObj == null ? 0 : jsonObj.optInt("openlock");
                if (openlock == 0) {
                    return jsonObj.optInt("unfinishcount", -1) == 0;
                } else {
                    flag = Boolean.TRUE;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    public List<Knowledge2> applyKnowledgeState(String json, List<Knowledge2> knowledgeState) {
        if (StringUtils3.isEmpty(json))
            return null;

        try {
            JSONObject jsonRoot = new JSONObject(json);
            String failed = jsonRoot.optString("msg", null);
            // A msg key in the reply is taken as failure: the list is left untouched and null is
            // returned.
            if (failed == null) {
                for (Knowledge2 knowledge : knowledgeState) {
                    // Entries whose id has no key in the reply keep their previous values. For
                    // matched entries, any missing count is set to 0.
                    JSONObject data = jsonRoot.optJSONObject(knowledge.id);
                    if (data == null)
                        continue;
                    knowledge.jobUnfinishedCount = data.optInt("unfinishcount", 0);
                    knowledge.clickcount = data.optInt("clickcount", 0);
                    knowledge.openlock = data.optInt("openlock", 0);
                }
                return knowledgeState;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Result<CourseAuthority> parseCourseAuthority(String json) {
        // The same Result is returned on every path. Status 1 and data are set only when the
        // reply's result equals 1.
        Result<CourseAuthority> result = new Result<>();

        if (StringUtils3.isEmpty(json))
            return result;

        try {
            JSONObject jsonRoot = new JSONObject(json);
            if (jsonRoot.optInt("result") == 1) {
                result.setStatus(1);
                result.setData(JsonUtils.fromJson(jsonRoot.optString("data"),
                        CourseAuthority.class
                ));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Here the first data element describes a class. Its nested course.data[0] fills the course
     * fields, and that course's knowledge.data string becomes the chapter list, which
     * sortKnowledge then orders. The Course2 is returned with its clazz set even when the nested
     * course or knowledge parts are absent.
     */
    public Course2 parseCourse(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonRoot = new JSONObject(json);
            JSONArray datas = jsonRoot.optJSONArray("data");
            if (datas != null && datas.length() > 0) {
                JSONObject data = (JSONObject) datas.get(0);
                Course2 course = new Course2();
                Clazz2 clazz = new Clazz2();
                clazz.id = data.optString("id");
                clazz.name = data.optString("name");
                clazz.state = data.optInt("state");
                clazz.isstart = data.optBoolean("isstart");
                clazz.isfiled = data.optInt("isfiled");
                clazz.chatid = data.optString("chatid");
                clazz.bbsid = data.optString("bbsid");
                clazz.studentcount = data.optInt("studentcount");
                clazz.invitecode = data.optString("invitecode");
                course.clazz = clazz;
                JSONObject courseJson = data.optJSONObject("course");
                if (courseJson != null) {
                    JSONArray courseDatas = courseJson.optJSONArray("data");
                    if (courseDatas != null && courseDatas.length() > 0) {
                        JSONObject courseData = (JSONObject) courseDatas.get(0);
                        course.id = courseData.optString("id");
                        course.name = courseData.optString("name");
                        course.bbsid = courseData.optString("bbsid");
                        course.imageurl = courseData.optString("imageurl");
                        course.teacherfactor = courseData.optString("teacherfactor");
                        course.mappingcourseid = courseData.optInt("mappingcourseid");
                        course.bulletformat = courseData.optString("bulletformat");
                        JSONObject chapterJson = courseData.optJSONObject("knowledge");
                        if (chapterJson != null) {
                            String chaptersData = chapterJson.optString("data");
                            if (!StringUtils3.isEmpty(chaptersData)) {
                                course.chapterList = GsonHolder.gson().fromJson(chaptersData,
                                        new TypeToken<List<Knowledge2>>() {
                                        }.getType());
                                course.sortKnowledge();
                            }
                        }
                    }
                }
                return course;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike parseCourse, the first data element is the course itself. It carries role, personid
     * and a clazz.data string that Gson turns into the class list.
     */
    public Course2 parseCourseWithClazz(String previousPersonid, LifecycleOwner owner, String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonRoot = new JSONObject(json);
            JSONArray datas = jsonRoot.optJSONArray("data");
            if (datas != null && datas.length() > 0) {
                JSONObject data = (JSONObject) datas.get(0);
                Course2 course = new Course2();
                course.id = data.optString("id");
                course.name = data.optString("name");
                course.imageurl = data.optString("imageurl");
                course.teacherfactor = data.optString("teacherfactor");
                course.mappingcourseid = data.optInt("mappingcourseid");
                course.bulletformat = data.optString("bulletformat");
                course.role = data.optInt("role");
                String parsed = data.optString("personid");
                // With an empty previousPersonid the reply's personid is never copied. For
                // example, with previous p1, a reply of p2 is kept, while p1 or 0 leaves personid
                // unset.
                if (!StringUtils.isEmpty(previousPersonid)) {
                    if (!ListUtils.isEqual("0", parsed) && !ListUtils.isEqual(previousPersonid, parsed)) {
                        // keep the returned personid only when it differs from the current one
                        course.personid = parsed;
                    }
                }

                JSONObject clazzJson = data.optJSONObject("clazz");
                if (clazzJson != null) {
                    String classData = clazzJson.optString("data");
                    // Blank class data leaves clazzList unset, while chapter data below is checked
                    // only for emptiness.
                    if (!StringUtils3.isBlank(classData)) {
                        course.clazzList = GsonHolder.gson().fromJson(classData,
                                new TypeToken<ArrayList<Clazz2>>() {
                                }.getType());
                    }
                }
                JSONObject chapterJson = data.optJSONObject("knowledge");
                if (chapterJson != null) {
                    String chaptersData = chapterJson.optString("data");
                    if (!StringUtils3.isEmpty(chaptersData)) {
                        course.chapterList = GsonHolder.gson().fromJson(chaptersData, new TypeToken<List<Knowledge2>>() {
                        }.getType());
                        course.sortKnowledge();
                    }
                }
                return course;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gson maps the whole body onto SimpleData. Empty input gives null, and unlike the other
     * methods no parse error is caught here.
     */
    public SimpleData parseSimpleData(String json) {
        if (!StringUtils3.isEmpty(json)) {
            return GsonHolder.gson().fromJson(json, new TypeToken<SimpleData>() {
            }.getType());
        }
        return null;
    }

    public StudentInClazzResult parseStudentInClazz(
            String json,
            String clazzId,
            String previousCPI,
            LifecycleOwner owner
    ) {
        // Always returns a result whose whetherStudentInClazz code marks the path taken: 0 or 1
        // for an empty body, 4 when the reply has an error key, 1 when data has entries, 2 when
        // data is empty or absent, and 3 on a JSONException.
        StudentInClazzResult data = new StudentInClazzResult();
        if (StringUtils3.isEmpty(json)) {
            // With no body, code 1 and the given clazzId are reported when a clazzId was supplied,
            // otherwise code 0.
            if (StringUtils3.isEmpty(clazzId)) {
                data.setWhetherStudentInClazz(0);
            } else {
                data.setWhetherStudentInClazz(1);
                data.setClazzid(clazzId);
            }
            return data;
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has("error")) {
                data.setWhetherStudentInClazz(4);
            } else {
                JSONArray jsonArray = jsonObj.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Only the first data element is read. getJSONObject throws JSONException if
                    // that element is not an object, which ends as code 3.
                    String parsedClazzid = jsonArray.getJSONObject(0).optString("clazzid");
                    int popupAgreement = jsonArray.getJSONObject(0).optInt("popupagreement", 0);
                    String personId2 = jsonArray.getJSONObject(0).optString("personid");
                    data.setCreatetime(jsonArray.getJSONObject(0).optString("createtime"));

                    // A blank or "0" clazzId takes the clazzid from the reply; otherwise the
                    // caller's clazzId is kept. For example, clazzId "0" with reply clazzid k9
                    // reports k9. Both branches set the same other fields.
                    if (StringUtils3.isBlank(clazzId) || StringUtils3.isEqual("0", clazzId)) {
                        data.setPopupagreement(popupAgreement);
                        data.setClazzid(parsedClazzid);
                        data.setWhetherStudentInClazz(1);
                        data.setPersonid(personId2);
                        return data;
                    }

                    data.setPopupagreement(popupAgreement);
                    data.setClazzid(clazzId);
                    data.setWhetherStudentInClazz(1);
                    data.setPersonid(personId2);
                } else {
                    data.setWhetherStudentInClazz(2);
                }
            }
        } catch (JSONException e) {
            data.setWhetherStudentInClazz(3);
        }

        return data;
    }

}
