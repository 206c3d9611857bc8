/*
 * Serves course team data for a course. fetchCourseBase sends deleteAssistant, fetchTeamManage
 * loads the teacher and assistant lists, and fetchCourseAuthority delegates to CourseRepository2.
 * The first two enqueue a Retrofit call and return a MediatorLiveData at once; the callback later
 * posts at most one value with postValue, so it reaches observers on the main thread.
 * parseTeamList flattens the team response into CourseManageItem rows, with a header row before
 * the teacher group and another before the assistant group. parseAuthorityList maps a data array
 * into CourseAuthority objects.
 */
package com.elnoren.mobile.fanya.persistence;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.RetrofitProvider;

import api.service.CourseApi;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.gartetor.util.StringUtils3;

import network.HttpClientBuilder;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseTeamRepository {
    public static CourseTeamRepository instance;
    public Context context;

    public CourseTeamRepository(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance under the class lock only if none exists yet. The first context passed
     * wins, and later ones are ignored.
     */
    public static CourseTeamRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CourseTeamRepository.class) {
                if (instance == null) {
                    instance = new CourseTeamRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only a successful HTTP response posts its body, and a null body is posted as null. A failed
     * call posts null; an unsuccessful HTTP response posts nothing.
     */
    public LiveData<CourseBaseResponse> fetchCourseBase(
            String courseId,
            String personId,
            LifecycleOwner owner, VerificationCallback callback) {
        // Serves only as a settable holder; no sources are added to it.
        MediatorLiveData<CourseBaseResponse> result = new MediatorLiveData<>();
        CourseApi courseApi = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(context, owner, callback) {
                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        // The call is enqueued rather than executed, so this method returns before any response
        // arrives. Retrofit reports a converter exception through onFailure.
        Call<CourseBaseResponse> call = courseApi.deleteAssistant(courseId, personId);
        call.enqueue(new Callback<CourseBaseResponse>() {
            @Override
            public void onResponse(Call<CourseBaseResponse> call, Response<CourseBaseResponse> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<CourseBaseResponse> call, Throwable t) {
                // Failure is posted as null, which observers cannot tell apart from a successful
                // response with a null body.
                result.postValue(null);
            }
        });

        return result;
    }

    public LiveData<List<CourseManageItem>> fetchTeamManage(
            String courseId,
            LifecycleOwner owner, VerificationCallback callback) {
        MediatorLiveData<List<CourseManageItem>> result = new MediatorLiveData<>();

        CourseApi courseApi = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<List<CourseManageItem>>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public List<CourseManageItem> convert(String json) throws IOException {
                        return parseTeamList(json);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        Call<List<CourseManageItem>> call = courseApi.getTeacherList(courseId);

        call.enqueue(new Callback<List<CourseManageItem>>() {
            @Override
            public void onResponse(Call<List<CourseManageItem>> call, Response<List<CourseManageItem>> response) {
                // Same rule as fetchCourseBase: unsuccessful responses leave the LiveData without a
                // value.
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<CourseManageItem>> call, Throwable t) {
                // As in fetchCourseBase, a failed call posts null.
                result.postValue(null);
            }
        });
        return result;
    }

    public LiveData<CourseAuthority> fetchCourseAuthority(
            String mCourseId,
            LifecycleOwner owner, VerificationCallback callback) {
        // Delegates entirely to CourseRepository2's shared instance; nothing from this repository
        // is involved.
        return CourseRepository2.getInstance()
                .getCourseAuthority(mCourseId, owner, callback);

    }

    /**
     * Returns an empty list for empty input, unparseable JSON or a missing data array. Otherwise
     * it returns Gson's list built from the data array's text.
     */
    public final List<CourseAuthority> parseAuthorityList(String json) {
        List<CourseAuthority> list = new ArrayList<>();
        if (StringUtils3.isEmpty(json)) {
            return list;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null) {
                list = GsonHolder.gson().fromJson(array.toString(), new TypeToken<List<CourseAuthority>>() {
                }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds rows only when result is 1; any other result, empty input or unparseable JSON gives
     * an empty list. Row order is a header of type 17922, one 17925 row per team teacher, a header
     * of type 17923, then one 17925 row per assistant. Each header is flagged empty when its group
     * has no members. Example: two teachers and no assistants give four rows, with the second
     * header marked empty.
     */
    public final List<CourseManageItem> parseTeamList(String json) {
        List<CourseManageItem> dataList = new ArrayList<>();
        if (StringUtils3.isEmpty(json)) {
            return dataList;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject.optInt("result") == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                // With result 1, data and both lists must be present, because their lengths are
                // read without a null check.
                JSONArray teamTeacherList = data.optJSONArray("teamTeacherList");
                CourseManageItem item1 = new CourseManageItem();
                item1.setType(17922);
                if (teamTeacherList.length() > 0) {
                    item1.setEmpty(false);
                } else {
                    item1.setEmpty(true);
                }
                dataList.add(item1);

                for (int i = 0; i < teamTeacherList.length(); i++) {
                    Object teacher = teamTeacherList.get(i);
                    // Each entry is turned back into text and parsed by Gson. Assistants below use
                    // the same CourseTeacher type and the same 17925 row type as teachers.
                    CourseTeacher courseTeacher = GsonHolder.gson().fromJson(teacher.toString(), CourseTeacher.class);
                    CourseManageItem item = new CourseManageItem();
                    item.setType(17925);
                    item.setCourseTeacher(courseTeacher);
                    dataList.add(item);
                }

                JSONArray teamAssistantList = data.optJSONArray("teamAssistantList");
                // A new header object is assigned to item1; the first header is already in the
                // list.
                item1 = new CourseManageItem();
                item1.setType(17923);
                if (teamAssistantList.length() > 0) {
                    item1.setEmpty(false);
                } else {
                    item1.setEmpty(true);
                }
                dataList.add(item1);

                for (int i = 0; i < teamAssistantList.length(); i++) {
                    Object teacher = teamAssistantList.get(i);
                    CourseTeacher courseTeacher = GsonHolder.gson().fromJson(teacher.toString(), CourseTeacher.class);
                    CourseManageItem item = new CourseManageItem();
                    item.setType(17925);
                    item.setCourseTeacher(courseTeacher);
                    dataList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataList;
    }

}
