/*
 * Most methods forward their arguments to the CourseRepository2 singleton and return its LiveData
 * for the caller to observe, so request and result handling for them sit in the repository.
 * createChatClazz observes its own request here and posts one value, and setResultData can swap
 * out the mediator that receives it. updateCourseMirror returns nothing, so callers get no result
 * from it.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.gartetor.to.TData;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.gartetor.loader.Result;

import app.net2.Resource2;

import java.util.List;

/**
 * Wraps CourseRepository2. Only createChatClazz keeps its result in this model, in
 * resultData.
 */
public class TeacherCourseModel extends AndroidViewModel {

    public final CourseRepository2 repository;
    public MediatorLiveData<Result> resultData = new MediatorLiveData<>();

    public TeacherCourseModel(@NonNull Application application) {
        super(application);
        repository = CourseRepository2.getInstance();
    }

    public LiveData<Resource2<Result>> loadMissionStatus(boolean checkMissionStatus, int missionControlStatus, LifecycleOwner owner, VerificationCallback callback) {
        return repository.getMissionControlStatus(checkMissionStatus, missionControlStatus, owner, callback);
    }

    public void createChatClazz(LifecycleOwner owner, Course course, String chatId, String clazzName) {
        LiveData<Resource2<Result>> data = repository.getCourseClazzName(course.id, chatId, clazzName);
        resultData.addSource(data, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                // Loading emissions are ignored. The first finished response detaches the source
                // and posts response.data whether the request succeeded or failed, so a failure
                // arrives as whatever data it carries.
                if (response.isLoading()) {
                    return;
                }

                resultData.removeSource(data);
                resultData.postValue(response.data);
            }
        });
    }

    /**
     * Takes callback before owner, the reverse of the order the repository method uses.
     */
    public LiveData<Resource2<Result>> loadCourseStatusInfo(String courseId, VerificationCallback callback, LifecycleOwner owner) {

        return repository.getCourseStatusInfo(courseId, owner, callback);
    }

    public LiveData<Resource2<CourseBaseResponse>> loadClassBaseInfo(Course course, String classId, int isfiled, LifecycleOwner owner, VerificationCallback callback) {

        return repository.getClassBaseInfo(course, classId, isfiled, owner, callback);
    }

    /**
     * Returns the authority unwrapped, with no Resource2 loading or error state.
     */
    public LiveData<CourseAuthority> loadCourseAuthority(String mCourseId, LifecycleOwner owner, VerificationCallback callback) {

        return repository.getCourseAuthority(mCourseId, owner, callback);
    }

    public LiveData<Result<Course>> loadCourseDetails(Course mCourse, LifecycleOwner owner, VerificationCallback callback) {

        return repository.fetchCourseDetails(mCourse, owner, callback);
    }

    /**
     * Unlike loadCourseDetails, this takes no VerificationCallback.
     */
    public LiveData<Result<Course>> loadCourseNode(Course course, LifecycleOwner owner) {

        return repository.loadCourse(course, owner);
    }

    /**
     * Although the method is named for a summary, it calls the repository's getCourseNotice.
     */
    public LiveData<Resource2<Result>> loadCourseSummary(Course course) {

        return repository.getCourseNotice(course);
    }


    public MediatorLiveData<Result> getResultData() {
        return resultData;
    }

    /**
     * Replaces the mediator, so observers of the previous one get no later createChatClazz
     * results, and sources still attached to it stay there.
     */
    public void setResultData(MediatorLiveData<Result> createChatClazzLiveData) {
        this.resultData = createChatClazzLiveData;
    }

    public LiveData<CloudMediaResponse> loadCloudMedia(String objectid) {

        return repository.getCloudMedia(objectid);
    }

    /**
     * Nothing is returned, so callers cannot observe whether the report went through.
     */
    public void updateCourseMirror(String courseId, int isMirror, String fid, String clazzIds) {
        repository.reportClazzIds(courseId, isMirror, fid, clazzIds);
    }

    public LiveData<Resource2<TData<CourseQrCode>>> loadQrCode(Clazz clazz, String courseId) {

        return repository.getCourseQrCode(clazz, courseId);
    }

    public LiveData<List<Clazz>> searchClazz(Course course, String keyword) {

        return repository.searchClazzes(course,keyword);
    }
}
