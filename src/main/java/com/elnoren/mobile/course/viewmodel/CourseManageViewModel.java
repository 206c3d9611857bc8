/*
 * Runs the course-management requests for one screen and turns each one into its own
 * MediatorLiveData, which the UI observes. Each request method asks a repository singleton for a
 * LiveData of Resource2 and attaches it to the matching mediator. On success the observer detaches
 * that source and posts the data. On error it usually posts a Result carrying the exception
 * message. The static ...Of helpers read the mediator field at call time, so after a setter swaps
 * a mediator, later posts go to the new one. publishTask and publishCourse both post to
 * taskPublishLiveData, so an observer cannot tell which request a Result came from.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.persistence.CourseInfoRepository;
import com.elnoren.mobile.course.persistence.CourseManageRepository;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.net2.Resource2;

public class CourseManageViewModel extends AndroidViewModel {
    /**
     * Receives the refreshed course from loadCourseInfo. The value is null when the request failed
     * or the server result was not 1.
     */
    public MediatorLiveData<Course> courseInfoLiveData = new MediatorLiveData<>();

    public MediatorLiveData<CourseAuthority> authorityLiveData = new MediatorLiveData<>();

    /**
     * Remembers the source from the last loadAuthority call so that the next call can detach it
     * before attaching a new one.
     */
    private LiveData<CourseAuthority> authoritySource;

    /**
     * This mediator is shared by publishTask and publishCourse.
     */
    public MediatorLiveData<Result> taskPublishLiveData = new MediatorLiveData<>();

    public MediatorLiveData<Result> taskSaveLiveData = new MediatorLiveData<>();

    /**
     * Receives the outcome of updateSetting, while toggleLiveData receives the outcome of
     * updateToggle.
     */
    public MediatorLiveData<Result> settingLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Result> toggleLiveData = new MediatorLiveData<>();

    /**
     * Receives the outcome of runAction.
     */
    public MediatorLiveData<Result> actionLiveData = new MediatorLiveData<>();
    public MediatorLiveData<TeacherCourseManageResponse> teacherManageLiveData = new MediatorLiveData<>();

    public CourseManageViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Swapping a mediator sends future posts to the new object. Sources already attached to the
     * old one stay there, and observers of the old one stop receiving values from the requests
     * that follow.
     */
    public void setCourseInfoLiveData(MediatorLiveData<Course> mCourseInfoLiveData) {
        courseInfoLiveData = mCourseInfoLiveData;
    }

    public void setTaskPublishLiveData(MediatorLiveData<Result> mTaskPublishLiveData) {
        this.taskPublishLiveData = mTaskPublishLiveData;
    }

    public void setTaskSaveLiveData(MediatorLiveData<Result> mTaskSaveLiveData) {
        this.taskSaveLiveData = mTaskSaveLiveData;
    }

    /**
     * 发布课程任务
     */
    public void publishTask(LifecycleOwner lifecycleOwner, Course course, int activityTranMode){
        // Every call attaches another source; it is removed once the request succeeds or fails.
        final LiveData<Resource2<Result>> source = CourseManageRepository.getInstance().setActivityTranMode(lifecycleOwner, course, activityTranMode);
        // On error the observer builds a fresh Result that carries only the throwable's message,
        // so observers must read the message to tell failure from success.
        taskPublishLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    taskPublishOf(CourseManageViewModel.this).removeSource(source);
                    if (apiResponse.data != null){
                        taskPublishOf(CourseManageViewModel.this).postValue(apiResponse.data);
                    }
                } else if (apiResponse.isError()) {
                    taskPublishOf(CourseManageViewModel.this).removeSource(source);
                    Result result = new Result();
                    result.setMessage(apiResponse.throwable.getMessage());
                    taskPublishOf(CourseManageViewModel.this).postValue(result);
                } else {

                }
            }
        });
    }

    /**
     * 发布课程
     */
    public void publishCourse(Activity activity, Course course) {
        // The Activity is cast to LifecycleOwner, so it must implement that interface or a
        // ClassCastException is thrown.
        final LiveData<Resource2<Result>> source = CourseManageRepository.getInstance().clearCourseStatus(((LifecycleOwner) activity), course);
        // Only success detaches this source. On error, a message Result is posted and the source
        // stays attached.
        taskPublishLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    taskPublishOf(CourseManageViewModel.this).removeSource(source);
                    if (apiResponse.data != null) {
                        taskPublishOf(CourseManageViewModel.this).postValue(apiResponse.data);
                    }
                } else if (apiResponse.isError()) {
                    Result result = new Result();
                    result.setMessage(apiResponse.throwable.getMessage());
                    taskPublishOf(CourseManageViewModel.this).postValue(result);
                } else {

                }
            }
        });
    }

    /**
     * The parameter is a view model despite its name. The helper returns the mediator field as it
     * is at call time.
     */
    public static MediatorLiveData<CourseAuthority> authorityOf(CourseManageViewModel authorityLiveData) {
        return authorityLiveData.authorityLiveData;
    }

    public static MediatorLiveData<Result> taskPublishOf(CourseManageViewModel taskPublishLiveData) {
        return taskPublishLiveData.taskPublishLiveData;
    }

    public static MediatorLiveData<Result> taskSaveOf(CourseManageViewModel taskSaveLiveData) {
        return taskSaveLiveData.taskSaveLiveData;
    }

    public static MediatorLiveData<Course> courseInfoOf(CourseManageViewModel settingLiveData) {
        return settingLiveData.courseInfoLiveData;
    }

    public static MediatorLiveData<Result> settingOf(CourseManageViewModel settingLiveData) {
        return settingLiveData.settingLiveData;
    }


    public static MediatorLiveData<TeacherCourseManageResponse> teacherManageOf(CourseManageViewModel teacherManageLiveData) {
        return teacherManageLiveData.teacherManageLiveData;
    }

    public static MediatorLiveData<Result> actionOf(CourseManageViewModel actionLiveData) {
        return actionLiveData.actionLiveData;
    }

    public void runAction(LifecycleOwner lifecycleOwner, Course course) {
        // Results land in actionLiveData. Success detaches the source and posts the data only if
        // it is non-null. Error posts a message-only Result without detaching.
        final LiveData<Resource2<Result>> source = CourseManageRepository.getInstance().setCourseState(lifecycleOwner, course);
        actionLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    actionOf(CourseManageViewModel.this).removeSource(source);
                    if (apiResponse.data != null) {
                        actionOf(CourseManageViewModel.this).postValue(apiResponse.data);
                    }
                } else if (apiResponse.isError()) {
                    Result result = new Result();
                    result.setMessage(apiResponse.throwable.getMessage());
                    actionOf(CourseManageViewModel.this).postValue(result);
                } else {

                }
            }
        });
    }


    /**
     * 保存课程
     */
    public void saveCourse(Activity activity, Course course) {
        // The Activity is cast to LifecycleOwner, as in publishCourse. Success posts to
        // taskSaveLiveData and detaches. Error posts a message-only Result.
        final LiveData<Resource2<Result>> source = CourseManageRepository.getInstance().resetCheckState(((LifecycleOwner) activity), course);
        taskSaveLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    taskSaveOf(CourseManageViewModel.this).removeSource(source);
                    if (apiResponse.data != null){
                        taskSaveOf(CourseManageViewModel.this).postValue(apiResponse.data);
                    }
                } else if (apiResponse.isError()) {
                    Result result = new Result();
                    result.setMessage(apiResponse.throwable.getMessage());
                    taskSaveOf(CourseManageViewModel.this).postValue(result);
                } else {

                }
            }
        });

    }

    public void loadAuthority(final LifecycleOwner activity, Course course, VerificationCallback callback) {
        // The callback is passed through to the repository. Unlike the other requests, this source
        // emits plain CourseAuthority values with no loading or error wrapper, so each one is
        // posted unchanged, null included.
        final LiveData<CourseAuthority> courseAuthoritySource = CourseRepository2.getInstance()
                 .getCourseAuthority(course.id, activity, callback);
        // Every value this source emits is forwarded; the source of the previous call is removed
        // first.
        if (authoritySource != null) {
            authorityLiveData.removeSource(authoritySource);
        }
        authoritySource = courseAuthoritySource;
        authorityLiveData.addSource(
                courseAuthoritySource,
                new Observer<CourseAuthority>() {
                    @Override
                    public void onChanged(@Nullable CourseAuthority authority) {
                        authorityOf(CourseManageViewModel.this).postValue(authority);
                    }
                }
        );
    }

    /**
     * 刷新课程信息
     */
    public void loadCourseInfo(LifecycleOwner activity, final Course course) {
        // The verification callback re-runs this same method with the same owner and course, which
        // attaches a second source to courseInfoLiveData.
        final LiveData<Resource2<Data<Course>>> data =
                CourseInfoRepository.getInstance().loadCourseData(getApplication(),
                        AccountManager.getInstance().getAccount().getPuid(),
                        course.id,
                        activity,
                        new VerificationCallback() {
                            @Override
                            public void onVerificationDone() {
                                loadCourseInfo(activity, course);
                            }
                        });
        courseInfoLiveData.addSource(data, new Observer<Resource2<Data<Course>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<Course>> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    // The source is detached on any success, even when the posted course is null.
                    courseInfoOf(CourseManageViewModel.this).removeSource(data);
                    // Only a non-null payload whose result equals 1 counts as a course. Anything
                    // else posts null, so observers must handle a null value.
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        Course courseData = apiResponse.data.getData();
                        // The fetched course takes isMirror and fid from the caller's course, so
                        // these two fields keep the caller's values and not what the server sent.
                        courseData.isMirror = course.isMirror;
                        courseData.fid = course.fid;
                        courseInfoOf(CourseManageViewModel.this).postValue(courseData);
                    } else {
                        courseInfoOf(CourseManageViewModel.this).postValue(null);
                    }
                } else if (apiResponse.isError()) {
                    courseInfoOf(CourseManageViewModel.this).postValue(null);
                } else {

                }
            }
        });
    }


    public void setAuthorityLiveData(MediatorLiveData<CourseAuthority> mAuthorityLiveData) {
        this.authorityLiveData = mAuthorityLiveData;
    }
    public MediatorLiveData<CourseAuthority> getAuthorityLiveData() {
        return authorityLiveData;
    }

    public MediatorLiveData<Result> getToggleLiveData() {
        return toggleLiveData;
    }
    public MediatorLiveData<Course> getCourseInfoLiveData() {
        return courseInfoLiveData;
    }

    public MediatorLiveData<Result> getActionLiveData() {
        return actionLiveData;
    }

    public MediatorLiveData<Result> getTaskPublishLiveData() {
        return taskPublishLiveData;
    }

    public MediatorLiveData<Result> getTaskSaveLiveData() {
        return taskSaveLiveData;
    }

    public MediatorLiveData<Result> getSettingLiveData() {
        return settingLiveData;
    }

    public MediatorLiveData<TeacherCourseManageResponse> getTeacherManageLiveData() {
        return teacherManageLiveData;
    }

    public void loadTeacherManage(final LifecycleOwner lifecycleOwner, Course course) {
        // The lifecycleOwner parameter is not passed to the repository here.
        final LiveData<Resource2<TeacherCourseManageResponse>> source = CourseManageRepository.getInstance().loadManageInfo(course);
        teacherManageLiveData.addSource(source, new Observer<Resource2<TeacherCourseManageResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<TeacherCourseManageResponse> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    teacherManageOf(CourseManageViewModel.this).removeSource(source);
                    // A success whose result is not 1, and any error, posts nothing, so observers
                    // see no change in those cases.
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1){
                        teacherManageOf(CourseManageViewModel.this).postValue(apiResponse.data);
                    }
                } else if (apiResponse.isError()) {

                } else {

                }
            }
        });
    }


    public void updateToggle(LifecycleOwner lifecycleOwner, Course course, boolean isChecked) {
        // The outcome goes to toggleLiveData. Success detaches the source and posts non-null data.
        // Error posts a message-only Result and leaves the source attached.
        final LiveData<Resource2<Result>> source = CourseManageRepository.getInstance().setCheckState(lifecycleOwner, course, isChecked);
        toggleLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    toggleOf(CourseManageViewModel.this).removeSource(source);
                    if (apiResponse.data != null) {
                        toggleOf(CourseManageViewModel.this).postValue(apiResponse.data);
                    }
                } else if (apiResponse.isError()) {
                    Result result = new Result();
                    result.setMessage(apiResponse.throwable.getMessage());
                    toggleOf(CourseManageViewModel.this).postValue(result);
                } else {

                }
            }
        });
    }

    /**
     * Like the other ...Of helpers, this reads the field at call time.
     */
    public static MediatorLiveData<Result> toggleOf(CourseManageViewModel manageViewModel) {
        return manageViewModel.toggleLiveData;
    }

    /**
     * 更新课程设置
     */
    public void updateSetting(LifecycleOwner lifecycleOwner, Course course, boolean isChecked) {
        // This matches updateToggle, but calls setCheckFlag and posts to settingLiveData.
        final LiveData<Resource2<Result>> source = CourseManageRepository.getInstance().setCheckFlag(lifecycleOwner,course,isChecked);
        settingLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    settingOf(CourseManageViewModel.this).removeSource(source);
                    if (apiResponse.data != null) {
                        settingOf(CourseManageViewModel.this).postValue(apiResponse.data);
                    }
                } else if (apiResponse.isError()) {
                    Result result = new Result();
                    result.setMessage(apiResponse.throwable.getMessage());
                    settingOf(CourseManageViewModel.this).postValue(result);
                } else {

                }
            }
        });
    }

}
