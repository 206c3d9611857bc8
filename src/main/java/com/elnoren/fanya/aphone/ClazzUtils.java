/*
 * Turns the server's class JSON into a Clazz with its course, and loads one class over the
 * network. loadClazz builds a Retrofit client whose converter calls parseClazz, which forwards to
 * parseClazzData. It observes the resulting LiveData with the context cast to a LifecycleOwner.
 * Only a finished, successful result is passed to the caller's observer. parseClazzData reads only
 * the first element of the top-level data array, and only the first element of the nested course
 * data array.
 */
package com.elnoren.fanya.aphone;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.gartetor.util.StringUtils3;

import mooc.MoocApi;
import network.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClazzUtils {
    public static Clazz parseClazz(String result) {
        return parseClazzData(result);

    }

    /**
     * Builds a new Clazz that carries only id, chatid and name, plus a fresh Course with five
     * fields copied from sourceCourse. Every other field stays at its default, and both arguments
     * must be non-null.
     */
    public static Clazz copyClazzWithCourse(Clazz sourceClazz, Course sourceCourse) {
        Clazz clazz = new Clazz();
        clazz.id = sourceClazz.id;
        clazz.chatid = sourceClazz.chatid;
        clazz.name = sourceClazz.name;
        clazz.course = new Course();
        clazz.course.id = sourceCourse.id;
        clazz.course.isMirror = sourceCourse.isMirror;
        clazz.course.teacherfactor = sourceCourse.teacherfactor;
        clazz.course.name = sourceCourse.name;
        clazz.course.imageurl = sourceCourse.imageurl;
        return clazz;
    }

    /**
     * The context must also be a LifecycleOwner because of the cast in observe. The fields string
     * limits which keys the server sends, so parseClazz sees only those. On error the observer is
     * never called, so a caller waiting on it gets nothing.
     */
    public static void loadClazz(Context context, String clazzId, Observer<Clazz> observer) {
        RetrofitProvider
                .createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Clazz>() {
                    @Override
                    public Clazz convert(ResponseBody value) throws IOException {
                        return ClazzUtils.parseClazz(value.string());
                    }
                })
                .build(DomainConfig.MOOC1_API_URL)
                .create(MoocApi.class)
                .getClazz(
                        clazzId,
                        "id,bbsid,classscore,isstart,chatid,name,state,isfiled,course.fields(id,name,imageurl)",
                        "json"
                )
                .observe((LifecycleOwner) context, new Observer<Resource2<Clazz>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Clazz> apiResponse) {
                        // Loading emissions are skipped, so the observer sees only a finished
                        // request.
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                observer.onChanged(apiResponse.data);
                            } else if (apiResponse.isError()) {
                                // errors are not reported to the observer
                            }
                        }
                    }
                });

    }

    /**
     * Returns null only for empty input. Otherwise the Clazz is created before parsing, so a
     * malformed body or an absent or empty data array still returns a Clazz with every field unset
     * and course null. Example: {"data":[{"id":"7","course":{"data":[]}}]} gives id "7", chatid
     * "", and a Course with no fields set.
     */
    public static Clazz parseClazzData(String result) {
        if (StringUtils3.isEmpty(result)) return null;
        Clazz clazz = null;
        Course course;
        try {
            clazz = new Clazz();
            course = new Course();

            JSONArray data = new JSONObject(result).optJSONArray("data");
            if (data != null && data.length() > 0) {
                JSONObject js = (JSONObject) data.get(0);
                clazz.id = js.optString("id");
                clazz.chatid = js.optString("chatid");
                clazz.bbsid = js.optString("bbsid");
                clazz.name = js.optString("name");

                // optJSONObject returns null when "course" is absent; that case is treated like an
                // empty course data array.
                JSONObject courseObjJs = js.optJSONObject("course");
                JSONArray dataCourseJs = courseObjJs != null ? courseObjJs.optJSONArray("data") : null;
                if (dataCourseJs != null && dataCourseJs.length() > 0) {
                    JSONObject courseJs = (JSONObject) dataCourseJs.get(0);
                    course.id = courseJs.optString("id");
                    course.imageurl = courseJs.optString("imageurl");
                    course.name = courseJs.optString("name");
                }
                // The course is attached even when its data array was empty or absent, so
                // clazz.course is non-null whenever the class data array has an entry and parsing
                // got this far.
                clazz.course = course;

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return clazz;
    }

}
