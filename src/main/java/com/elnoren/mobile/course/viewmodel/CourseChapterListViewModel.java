/*
 * Loads a course, its chapters, knowledge data and course authority, and sends edits and file
 * uploads, each through its own MediatorLiveData that a screen observes. Every method follows one
 * pattern: a repository call returns LiveData, that LiveData is added as a source of the matching
 * mediator, and the observer turns the Resource2 wrapper into plain data or null. Each method
 * passes a VerificationCallback that repeats the same call, so after verification the request runs
 * again with the same arguments and a fresh source.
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
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.gartetor.loader.Result;

import app.net2.Resource2;

import java.util.HashMap;

import okhttp3.MultipartBody;

public class CourseChapterListViewModel extends AndroidViewModel {
    /**
     * Each mediator carries either the latest data or null, where null means the request failed or
     * returned nothing.
     */
    public MediatorLiveData<CourseAuthority> authorityLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Result> editResultLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Result> chapterResultLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Result> uploadResultLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Course> courseLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Knowledge> knowledgeLiveData = new MediatorLiveData<>();

    public CourseChapterListViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadChapters(String courseId, String classId, LifecycleOwner owner) {
        // Chapters come back as a raw Result, published through chapterResultLiveData.
        LiveData<Resource2<Result>> liveData = CourseRepository.getInstance()
                .loadChapter(courseId, classId, owner, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadChapters(courseId, classId, owner);
                    }
                });
        chapterResultLiveData.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                // Loading emissions are ignored, so observers only see final outcomes.
                if (apiResponse.isLoading()) {
                    // wait for the final result
                } else if (apiResponse.isSuccess()) {
                    // Only success detaches the source; an error posts null but stays attached, so
                    // a later emission from the same source is still handled.
                    chapterResultLiveData.removeSource(liveData);
                    // postValue hands the value over to the main thread; if several are posted
                    // before it runs, only the last one reaches observers.
                    chapterResultLiveData.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    chapterResultLiveData.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<CourseAuthority> getAuthorityLiveData() {
        return authorityLiveData;
    }

    public void loadKnowledge(String courseId, String clazzId, LifecycleOwner owner) {
        // Unlike loadChapters, this builds a new repository instance for each call instead of
        // using CourseRepository.getInstance().
        LiveData<Resource2<Knowledge>> liveData = new CourseRepository()
                .loadKnowledge(courseId, clazzId, owner, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadKnowledge(courseId, clazzId, owner);
                    }
                });
        knowledgeLiveData.addSource(liveData, new Observer<Resource2<Knowledge>>() {
            @Override
            public void onChanged(@Nullable Resource2<Knowledge> apiResponse) {
                if (apiResponse.isLoading()) {
                    // wait for the final result
                } else if (apiResponse.isSuccess()) {
                    knowledgeLiveData.removeSource(liveData);
                    knowledgeLiveData.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    knowledgeLiveData.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<Knowledge> getKnowledgeLiveData() {
        return knowledgeLiveData;
    }

    /**
     * updateProgress is passed through to the repository and kept for the verification retry.
     */
    public void loadCourse(String courseId, String clazzId, LifecycleOwner owner, boolean updateProgress) {
        LiveData<Resource2<Course>> liveData = new CourseRepository()
                .loadCourse(courseId, clazzId, owner, updateProgress, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadCourse(courseId, clazzId, owner, updateProgress);
                    }
                });
        courseLiveData.addSource(liveData, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> apiResponse) {
                if (apiResponse.isLoading()) {
                    // wait for the final result
                } else if (apiResponse.isSuccess()) {
                    courseLiveData.removeSource(liveData);
                    // A successful response without a body posts null, the same value an error
                    // produces, so observers cannot tell the two apart.
                    if (apiResponse.data != null) {
                        courseLiveData.postValue(apiResponse.data);
                    } else {
                        courseLiveData.postValue(null);
                    }
                } else if (apiResponse.isError()) {
                    courseLiveData.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<Course> getCourseLiveData() {
        return courseLiveData;
    }

    public void loadAuthority(LifecycleOwner owner, Course course) {
        // Reads course.id, so course must be non-null.
        LiveData<CourseAuthority> liveData = CourseRepository2.getInstance()
                .getCourseAuthority(course.id, owner, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadAuthority(owner, course);
                    }
                });
        authorityLiveData.addSource(liveData, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                // The first value is published as is, null included, and the source is detached at
                // once, with no loading state to skip.
                authorityLiveData.removeSource(liveData);
                authorityLiveData.postValue(courseAuthority);
            }
        });
    }

    public MediatorLiveData<Result> getChapterResultLiveData() {
        return chapterResultLiveData;
    }

    public MediatorLiveData<Result> getEditResultLiveData() {
        return editResultLiveData;
    }

    public MediatorLiveData<Result> getUploadResultLiveData() {
        return uploadResultLiveData;
    }

    /**
     * Posts params to the given url; the outcome arrives on editResultLiveData instead of as a
     * return value.
     */
    public void saveEdit(HashMap params, String url, LifecycleOwner owner) {
        LiveData<Resource2<Result>> liveData = CourseRepository.getInstance().postMapResult(url, params, owner,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        saveEdit(params, url, owner);
                    }
                });
        // Each saveEdit call attaches its own source, so overlapping edits each post their outcome
        // to the same editResultLiveData.
        editResultLiveData.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    // wait for the final result
                } else if (apiResponse.isSuccess()) {
                    editResultLiveData.removeSource(liveData);
                    editResultLiveData.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    editResultLiveData.postValue(null);
                }
            }
        });
    }

    public void uploadFile(MultipartBody body, LifecycleOwner owner) {
        // The verification callback goes through retryUpload, which resubmits the same multipart
        // body.
        LiveData<Resource2<Result>> liveData = CourseRepository.getInstance().uploadMultipart(body, owner, () -> retryUpload(body, owner));
        uploadResultLiveData.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    // wait for the final result
                } else if (apiResponse.isSuccess()) {
                    uploadResultLiveData.removeSource(liveData);
                    uploadResultLiveData.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    // A failed upload posts null, letting observers tell failure apart from a
                    // Result.
                    uploadResultLiveData.postValue(null);
                }
            }
        });
    }

    private void retryUpload(MultipartBody body, LifecycleOwner owner) {
        // Calls uploadFile again, which starts another request and attaches another source with
        // the same body.
        uploadFile(body, owner);
    }
}
