/*
 * Submits the course and chapters chosen for a class, and loads the course list for the selection
 * screen. submitCourseTask builds a JSON payload and returns the repository's LiveData for the
 * caller to observe. loadCourse instead feeds the repository result into courseResult and posts
 * only successes. The repository is created for each view model from the application context.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.course.persistence.CourseListRepository;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.gartetor.loader.Result;

import app.net2.Resource2;

import app.api2.ApiUrls;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCourseTaskViewModel extends AndroidViewModel {

    private CourseListRepository repository;
    private Course course;
    private MediatorLiveData<Result<Course>> courseResult = new MediatorLiveData<>();

    public GroupCourseTaskViewModel(@NonNull Application application) {
        super(application);
        repository = new CourseListRepository(application.getApplicationContext());
    }

    /**
     * 提交班级选择的课程
     * @param clazzId 班级id
     * @param course 课程
     * @param chapterList 章节列表
     */
    public LiveData<Resource2<Result>> submitCourseTask(
            String currentCourseId, String clazzId, Course course, List<Knowledge> chapterList) {
        // The payload is computed first. If serialization fails, an empty string is what gets
        // sent.
        String selectInfo = buildSelectInfoJson(course, chapterList);
        return repository.fetchChapterData(
                currentCourseId, clazzId, selectInfo);
    }

    /**
     * Builds {"selectInfo":{"id","imageurl","name","chapterList":[...]}}. A null or empty
     * chapterList gives an empty chapterList array, and a JSONException makes the method return
     * "".
     */
    @NonNull
    private String buildSelectInfoJson(Course course, List<Knowledge> chapterList) {
        try {
            JSONObject selectInfo = new JSONObject();
            selectInfo.put("id", course.id);
            selectInfo.put("imageurl", course.imageurl);
            selectInfo.put("name", course.name);
            JSONArray jsonArray = new JSONArray();
            if (chapterList != null && !chapterList.isEmpty()) {
                JSONObject chapter;
                for (Knowledge knowledge : chapterList) {
                    chapter = new JSONObject();
                    // Each chapter's url comes from ApiUrls.knowledgeCardsUrl with the course id
                    // and knowledge id. The other arguments are the same fixed values for every
                    // chapter.
                    String url = ApiUrls.knowledgeCardsUrl("",
                            course.id,
                            knowledge.id,
                            0,
                            1,
                            "false",
                            "");
                    chapter.put("id", knowledge.id);
                    chapter.put("name", knowledge.name);
                    chapter.put("label", knowledge.label);
                    chapter.put("url", url);
                    // The layer is copied as is, so the receiver can rebuild the chapter hierarchy
                    // from the flat list.
                    chapter.put("layer", knowledge.layer);
                    jsonArray.put(chapter);
                }

            }
            selectInfo.put("chapterList", jsonArray);

            JSONObject submitArgs = new JSONObject();
            submitArgs.put("selectInfo", selectInfo);
            return submitArgs.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void loadCourse(LifecycleOwner owner, VerificationCallback callback) {
        final LiveData<Resource2<Result<Course>>> liveData =
                repository.fetchCourseList(owner, callback);
        courseResult.addSource(liveData, new Observer<Resource2<Result<Course>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<Course>> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    // The source is detached only here. After an error it stays attached and
                    // courseResult keeps its previous value, so observers get no signal of the
                    // failure.
                    courseResult.removeSource(liveData);
                    courseResult.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    // 请求失败时不做处理
                }
            }
        });
    }

    public MediatorLiveData<Result<Course>> getCourseResult() {
        return courseResult;
    }

    public void setCourse(Course course) {
        this.course = course;
    }
}
