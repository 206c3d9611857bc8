/*
 * Converts between the Clazz/Course models and the ClazzParams/CourseParams beans, parses server
 * JSON into them, and loads class and course details over the network. Each load method first
 * looks up a teacher person id for the current account and formats a request URL. It then builds a
 * client whose VerifiedResponseParser turns the body into a model through parseClazz or getCourse.
 * When verification completes, the parser's callback re-runs the same load from the start. The
 * caller's observer is called only after loading ends, with null on error.
 */
package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.resource.db.CourseResourceDao;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ClazzParams;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import mooc.MoocApi;
import network.HttpClientBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHelper {

    public static final String CLAZZ_COURSE_SP_KEY = "sp_clazz_course";

    public static Course getCourse(LifecycleOwner owner, String personId, String result) {
        return parseCourse(owner, personId, result);
    }

    public static Clazz parseClazz(String result) {
        return parseClazzWithCourse(result);
    }

    /**
     * Copies six fields from the params bean. A null argument gives null, and course is never set
     * on the result.
     */
    public static Clazz toClazz(ClazzParams info) {
        if (info != null) {
            Clazz clazz = new Clazz();
            clazz.id = info.getId();
            clazz.name = info.getName();
            clazz.bbsid = info.getBbsId();
            clazz.chatid = info.getChatid();
            clazz.isfiled = info.getIsFiled();
            clazz.state = info.getClazzState();
            return clazz;
        }
        return null;
    }

    /**
     * Makes a new Clazz per item, keeping only id, name, chatid and bbsid. A null course gives an
     * empty list, but a non-null course must have a non-null clazzList, since it is iterated
     * directly.
     */
    public static ArrayList<Clazz> copyClazzList(Course course) {
        ArrayList<Clazz> resultList = new ArrayList<>();
        if (course != null) {
            for (Clazz item : course.clazzList) {
                Clazz newClazz = new Clazz();
                newClazz.id = item.id;
                newClazz.name = item.name;
                newClazz.chatid = item.chatid;
                newClazz.bbsid = item.bbsid;
                resultList.add(newClazz);
            }
        }
        return resultList;
    }

    /**
     * The reverse of toClazz over the same six fields. A null argument gives null.
     */
    public static ClazzParams toClazzParams(Clazz clazz) {
        if (clazz != null) {
            ClazzParams cp = new ClazzParams();
            cp.setBbsId(clazz.bbsid);
            cp.setChatid(clazz.chatid);
            cp.setId(clazz.id);
            cp.setName(clazz.name);
            cp.setIsFiled(clazz.isfiled);
            cp.setClazzState(clazz.state);
            return cp;
        }
        return null;
    }

    /**
     * The teacher person id comes from the local resource DAO, keyed by account uid and this class
     * id, and is sent as personid. Observing is tied to context, cast to LifecycleOwner, while
     * owner goes only to the verification parser. When verification completes, this method calls
     * itself with the same arguments and issues a fresh request.
     */
    public static void loadClazz(
        Context context, String clazzId,
        LifecycleOwner owner, Observer<Clazz> observer) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String teacherId =
            CourseResourceDao.getInstance(context)
                .findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), clazzId);
        final String url =
            String.format(
                DomainConfig.MOOC1_API_URL + "gas/clazz?id=%s&personid=%s&fields=id,bbsid,chatid,name,isfiled,course.fields(id,name,teacherfactor,imageurl,description)&view=json",
                clazzId, teacherId
            );
        new HttpClientBuilder()
            .setJsonConverter(new VerifiedResponseParser<Clazz>(context, owner,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadClazz(context, clazzId, owner, observer);
                    }
                }) {
                @Override
                public Clazz convert(String value) throws IOException {
                    // parseClazz here resolves to this class's parseClazzWithCourse, so the course
                    // is filled by Gson rather than field by field.
                    return parseClazz(value);
                }
            })
            .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
            .create(MoocApi.class)
            .getClazzByUrl(url)
            .observe((LifecycleOwner) context, new Observer<Resource2<Clazz>>() {
                @Override
                public void onChanged(@Nullable Resource2<Clazz> apiResponse) {
                    // Unlike ClazzUtils.loadClazz, an error is delivered as null, so observers
                    // must accept a null Clazz.
                    if (!apiResponse.isLoading()) {
                        if (apiResponse.isSuccess()) {
                            observer.onChanged(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            observer.onChanged(null);
                        }
                    }
                }
            });

    }

    /**
     * Only id, name, the mirror flag and app are copied into the new Course. A null argument gives
     * null.
     */
    public static Course toCourse(CourseParams c2) {
        if (c2 != null) {
            Course c = new Course();
            c.id = c2.getCourseId();
            c.name = c2.getCourseName();
            c.isMirror = c2.getMirror();
            c.app = c2.getApp();
            return c;
        }
        return null;
    }

    /**
     * Copies seven scalar fields, leaving isMirror, fid, description and clazzList at their
     * defaults. copyCourseFull copies the same fields and also shares clazzList.
     */
    public static Course copyCourse(Course source) {
        if (source != null) {
            Course course = new Course();
            course.id = source.id;
            course.name = source.name;
            course.app = source.app;
            course.bulletformat = source.bulletformat;
            course.imageurl = source.imageurl;
            course.teacherfactor = source.teacherfactor;
            course.role = source.role;
            return course;
        }
        return null;
    }

    /**
     * Returns a Course with only its id set.
     */
    public static Course createCourse(String courseId) {
        Course course = new Course();
        course.id = courseId;
        return course;
    }

    /**
     * Errors reach the observer as null, so callers must handle a null course.
     */
    public static void loadCourseInfo(
        Context context,
        String courseId,
        Observer<Course> observer) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Here the teacher lookup is keyed by the course id, where loadClazz uses a class id. The
        // result becomes the personid query value and is also passed to getCourse.
        final String teacherId =
            CourseResourceDao.getInstance(context)
                .findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);
       String url =
            String.format(
                DomainConfig.MOOC1_API_URL + "gas/course?id=%s&userid=%s&personid=%s&fields=role,bbsid,teacherfactor,id,infocontent,name,imageurl&isteachcourse=true&view=json",
                courseId,
                puid,
                teacherId
            );
        // The verification parser gets a null owner here. The converter and observe both cast
        // context to LifecycleOwner.
        new HttpClientBuilder()
            .setJsonConverter(new VerifiedResponseParser<Course>(context, null,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadCourseInfo(context, courseId, observer);
                    }
                }) {
                @Override
                public Course convert(String value) throws IOException {
                    // Goes to parseCourse. The requested fields include infocontent but not clazz,
                    // so clazzList is left unset on the result.
                    return getCourse((LifecycleOwner) context, teacherId, value);
                }
            })
            .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
            .create(MoocApi.class)
            .getCourseByUrl(url)
            .observe((LifecycleOwner) context, new Observer<Resource2<Course>>() {
                @Override
                public void onChanged(@Nullable Resource2<Course> apiResponse) {
                    if (!apiResponse.isLoading()) {
                        if (apiResponse.isSuccess()) {
                            observer.onChanged(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            observer.onChanged(null);
                        }
                    }
                }
            });
    }

    /**
     * Same as loadCourseDetailVerified with requireVerification set to false.
     */
    public static void loadCourseDetail(Context context,
        String courseId,
        LifecycleOwner owner,
        Observer<Course> observer) {
        loadCourseDetailVerified(context, courseId, owner, false, observer);
    }

    /**
     * The fields list asks for the course's classes (clazz.fields(...).rankid(2)), which
     * parseCourse turns into clazzList. requireVerification is passed to VerifiedResponseParser as
     * its last constructor argument.
     */
    public static void loadCourseDetailVerified(
        Context context,
        String courseId,
        LifecycleOwner owner,
        boolean requireVerification,
        Observer<Course> observer) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final String teacherId =
            CourseResourceDao.getInstance(context)
                .findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);
        final String examination_url =
            String.format(
                DomainConfig.MOOC1_API_URL + "gas/course?id=%s&userid=%s&personid=%s&fields=id,charge,name,teacherfactor,bbsid,role,imageurl,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)&view=json",
                courseId,
                puid,
                teacherId
            );

        new HttpClientBuilder()
            .setJsonConverter(new VerifiedResponseParser<Course>(context, owner,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        // the retry runs without the verification flag
                        loadCourseDetail(context, courseId, owner, observer);
                    }
                }, requireVerification) {
                @Override
                public Course convert(String value) throws IOException {
                    return getCourse((LifecycleOwner) context, teacherId, value);
                }
            })
            .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
            .create(MoocApi.class)
            .getCourseByUrl(examination_url)
            .observe((LifecycleOwner) context, new Observer<Resource2<Course>>() {
                @Override
                public void onChanged(@Nullable Resource2<Course> apiResponse) {
                    if (!apiResponse.isLoading()) {
                        if (apiResponse.isSuccess()) {
                            observer.onChanged(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            // As in the other loaders, an error reaches the caller as null.
                            observer.onChanged(null);
                        }
                    }
                }
            });

    }

    /**
     * Copies id, name, the mirror flag, fid and app into a new bean. A null argument gives null.
     */
    public static CourseParams toCourseParams(Course course) {
        if (course == null)
            return null;
        CourseParams result = new CourseParams();
        result.setCourseId(course.id);
        result.setCourseName(course.name);
        result.setMirror(course.isMirror);
        result.setFid(course.fid);
        result.setApp(course.app);
        return result;
    }

    /**
     * Returns null when courseId is blank, meaning null, empty or whitespace. Otherwise only
     * course id, name and the mirror flag are set on the bean.
     */
    public static CourseParams createCourseParams(
        String courseId,
        String courseName,
        int isMirror,
        String fid) {
        if (StringUtils3.isBlank(courseId)) {
            return null;
        }
        CourseParams cp = new CourseParams();
        cp.setCourseId(courseId);
        cp.setCourseName(courseName);
        cp.setMirror(isMirror);
        return cp;
    }

    /**
     * Same as copyCourse, but the new Course points at the same clazzList object. Adding or
     * removing classes through either Course shows in both.
     */
    public static Course copyCourseFull(Course source) {
        if (source != null) {
            Course course = new Course();
            course.id = source.id;
            course.app = source.app;
            course.name = source.name;
            course.bulletformat = source.bulletformat;
            course.imageurl = source.imageurl;
            course.teacherfactor = source.teacherfactor;
            course.role = source.role;
            course.clazzList = source.clazzList;
            return course;
        }
        return null;
    }

    /**
     * Starts ChapterDetailActivity with the chapter id under the extra key knowledgeId and the
     * source under comefrom. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because Android
     * rejects startActivity from outside an activity without it. Any exception from building or
     * starting the intent is printed and swallowed.
     */
    public static void openChapterDetail(Context context,
        String chapterId,
        String courseId,
        int isMirror,
        String from,
        String clazzId) {
        try {
            Intent intent = new Intent(context, ChapterDetailActivity.class);
            intent.putExtra("knowledgeId", chapterId);
            intent.putExtra("clazzId", clazzId);
            intent.putExtra("courseId", courseId);
            intent.putExtra("comefrom", from);
            intent.putExtra("isMirror", isMirror);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null for empty input, a malformed body, or a missing or empty data array. Unlike
     * ClazzUtils.parseClazzData, the Clazz is created only after the array check. isfiled falls
     * back to 0 through optInt. clazz.course is left unset when the course object is absent or its
     * data list is empty.
     */
    public static Clazz parseClazzWithCourse(String result) {
        if (StringUtils3.isEmpty(result)) return null;
        Clazz clazz = null;
        try {
            JSONArray data = new JSONObject(result).optJSONArray("data");
            if (data != null && data.length() > 0) {
                JSONObject js = (JSONObject) data.get(0);
                clazz = new Clazz();
                clazz.id = js.optString("id");
                clazz.chatid = js.optString("chatid");
                clazz.bbsid = js.optString("bbsid");
                clazz.name = js.optString("name");
                clazz.isfiled = js.optInt("isfiled");

                JSONObject dataCourseJs = js.optJSONObject("course");
                if (dataCourseJs != null) {
                    // The nested data array is read back as a string and handed to Gson. Every key
                    // that matches a Course field gets filled, not just a fixed set. A missing
                    // data key yields an empty string, which Gson turns into null, and the check
                    // below covers that case.
                    List<Course> courses = GsonHolder.gson().fromJson(dataCourseJs.optString("data"), new com.google.gson.reflect.TypeToken<List<Course>>() {

                    }.getType());
                    if (courses != null && courses.size() > 0) {
                        clazz.course = courses.get(0);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Builds a Course from the first element of data. Returns null for empty input, a malformed
     * body, or a missing or empty array. role and charge fall back to 0 through optInt, and
     * missing string keys become empty strings.
     */
    public static Course parseCourse(LifecycleOwner owner, String personId, String result) {
        if (StringUtils3.isEmpty(result)) {
            return null;

        }
        Course result1 = null;
        try {
            JSONArray data = new JSONObject(result).optJSONArray("data");
            if (data != null && data.length() > 0) {
                JSONObject js = (JSONObject) data.get(0);
                result1 = new Course();
                result1.id = js.optString("id");
                result1.role = js.optInt("role");
                result1.bbsid = js.optString("bbsid");
                result1.name = js.optString("name");
                result1.description = js.optString("description");
                result1.imageurl = js.optString("imageurl");
                result1.infocontent = js.optString("infocontent");
                result1.charge = js.optInt("charge");
                result1.teacherfactor = js.optString("teacherfactor");
                JSONObject dataClazzJs = js.optJSONObject("clazz");
                if (dataClazzJs != null) {
                    List<Clazz> clazzes = GsonHolder.gson().fromJson(dataClazzJs.optString("data"), new com.google.gson.reflect.TypeToken<List<Clazz>>() {

                    }.getType());
                    // A null Gson result becomes an empty list, so clazzList is non-null whenever
                    // the clazz object is present. When that object is absent, clazzList is not
                    // touched.
                    if (clazzes == null) clazzes = new ArrayList<Clazz>();
                    result1.clazzList = new ArrayList<>();
                    result1.clazzList.addAll(clazzes);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result1;
    }


}
