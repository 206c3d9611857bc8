/*
 * A student-side course screen ViewModel that wraps repository requests in LiveData for notes,
 * schedules, class and meeting info, course and class details, chapter status, permissions,
 * curriculum and live-session status. Most methods pass a repository LiveData straight through,
 * while the class-loading ones wrap it in a MediatorLiveData that skips loading emissions and
 * rewrites the course state before emitting. The shared field personId is filled by
 * resolvePersonId and read by loadStudentInClazz, loadCourseAuthority and
 * loadClazzByStudentStatus, so resolvePersonId has to run before those. loadClazzByStudentStatus
 * picks loadClazzCourse or loadClazzDetail, and the latter may chain into loadChapterList.
 * curriculumData and zhiBoStatusData live as long as the ViewModel and are fed by loadCurriculum
 * and loadZhiBoStatus.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.jvm.functions.Function1;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.AppLifecycleManager;
import com.gartetor.to.TData;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.courseschedule.CourseScheduleApi;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.persistence.CourseScheduleRepository;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;

import app.config.FeatureFlags;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.util4.CommonUtils2;
import app.util4.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.resource.db.CourseResourceDao;

public class StudentCourseViewModel extends AndroidViewModel {

    /**
     * Built in the constructor and used for the note, class, meeting, curriculum, live-status and
     * parameter queries; the other requests go through the CourseRepository singleton instead.
     */
    public CourseScheduleRepository courseRepository;

    /**
     * Fed only by loadCurriculum, which posts only non-null curricula, so observers never receive
     * null from it.
     */
    public MediatorLiveData<Curriculum> curriculumData = new MediatorLiveData<>();
    /**
     * Fed only by loadZhiBoStatus, which posts only non-null statuses.
     */
    public MediatorLiveData<ZhiBoStatus> zhiBoStatusData = new MediatorLiveData<>();
    /**
     * Used only in resolvePersonId, to look up a person id from the account uid and a class id or
     * course id.
     */
    public CourseResourceDao courseIdEncoder;
    /**
     * Null until resolvePersonId assigns it; callers that read it before then pass null on to the
     * repository.
     */
    public String personId;

    public StudentCourseViewModel(@NonNull Application application) {
        super(application);
        // Takes the application context, so the repository does not hold on to an Activity that
        // may be destroyed.
        courseRepository = new CourseScheduleRepository(application.getApplicationContext());
        courseIdEncoder = CourseResourceDao.getInstance(application);
    }

    // 查询课程笔记
    public LiveData<Resource2<String>> loadCourseNote(
            String lessonId, String lessonConfigUuid, String courseNoteCid, String curriculumId) {
        // Reads the puid from the current account on every call, so a signed-in account is a
        // precondition.
        return courseRepository.fetchLessonNote(
                AccountManager.getInstance().getAccount().getPuid(),
                lessonId, lessonConfigUuid, courseNoteCid, curriculumId);
    }

    // 获取课程表
    public LiveData<Resource2<TData<String>>> loadCourseSchedule(String puid, String fid) {
        // Builds a new Retrofit instance and API proxy on each call and returns the API's LiveData
        // unchanged.
        return RetrofitProvider.createTokenRetrofit("https://schedule.example/")
                .create(CourseScheduleApi.class).getTencentMeetingBind(puid, fid);
    }

    // 学员端课程页面刷新
    public LiveData<Resource2<Boolean>> loadMirrorFlag(int isMirror, String fid) {
        LiveData<Resource2<Result>> liveData = CourseRepository.getInstance().getCourseList(isMirror, fid);
        // Maps the list response to a Boolean: a loading state maps to loading with null data,
        // status 1 maps to success(true), any other status or a null body maps to success(false)
        // after a toast, and a failure maps to an error that carries the throwable and false.
        return Transformations.map(liveData, new Function1<Resource2<Result>, Resource2<Boolean>>() {
            @Override
            public Resource2<Boolean> invoke(Resource2<Result> response) {
                if (response.isLoading()) {
                    return Resource2.loadingWithData(null);
                } else if (response.isSuccess()) {
                    if (response.data != null) {
                        if (response.data.getStatus() == 1) {
                            // The static flag limits the timestamp write to the first status-1
                            // response while the flag stays true in this process; later successes
                            // skip it.
                            if (!FeatureFlags.cookieUpdateRecorded) {
                                FeatureFlags.cookieUpdateRecorded = true;
                                SpUtils.putLong(AppLifecycleManager.getInstance().getApplication(),
                                        "course", "last_update_cookie", System.currentTimeMillis());
                            }
                            return Resource2.success(true);
                        } else {
                            // Shows the server's own message for a non-1 status before falling
                            // through to success(false).
                            CxToast.makeText(getApplication(), response.data.getMessage()).show();
                        }
                    } else {
                        CxToast.makeText(getApplication(), "").show();
                    }
                    return Resource2.success(false);
                } else {
                    CxToast.makeText(getApplication(), "").show();
                    return Resource2.errorNoCode(response.throwable, false);
                }

            }
        });
    }

    /**
     * 根据班级Id获取学课详情，用以判断学员在班级的状态
     */
    public LiveData<Resource2<StudentInClazzResult>> loadStudentInClazz(
            String courseId, String clazzId, LifecycleOwner owner,
            VerificationCallback callback) {
        // Reads the personId field rather than taking it as an argument, so resolvePersonId must
        // already have run for this class.
        return CourseRepository.getInstance().getStudentInClazz(courseId, clazzId, personId, owner, callback);
    }

    //课程id，班级id，班级名称，当前用户PUID
    public LiveData<Resource2<TData<ElnoRenClass>>> loadElnoRenClass(
            String courseId, String classId, String className, String puid) {
        return courseRepository.queryClassInfo(courseId, classId, className, puid);
    }


    public LiveData<Resource2<TData<TecentMeeting>>> loadTecentMeeting(
            String className, String puid) {
        return courseRepository.queryMeetingList(className, puid);
    }


    public LiveData<Curriculum> getCurriculumData() {
        return curriculumData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * 加载班级课程详情
     */
    public final LiveData<Clazz> loadClazzCourse(String personId, Clazz clazz, LifecycleOwner owner,
                                            VerificationCallback callback) {
        // Emits the same clazz object it was given, changed in place, or null when the detail
        // request returns no data; loading emissions are ignored.
        MediatorLiveData<Clazz> data = new MediatorLiveData<>();
        CourseRepository courseApi = CourseRepository.getInstance();
        data.addSource(courseApi.getCourseDetail(personId, clazz.course.id, owner, callback), new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> response) {
                if (response.isLoading()) {
                    return;
                }

                if (response.data != null) {
                    Course course = response.data;
                    // The fetched course replaces clazz.course, so isMirror is copied over from
                    // the old one first; canStudy is forced to false because this path is used for
                    // students who have not joined the class.
                    course.isMirror = clazz.course.isMirror;
                    course.canStudy = false;
                    clazz.course = course;
                    // Runs on the new course object, after the replacement.
                    clazz.course.justSeeStatus();
                    data.setValue(clazz);
                } else {
                    data.setValue(null);
                    CxToast.makeText(getApplication(), "").show();
                }
            }
        });
        return data;
    }

    /**
     * 开课状态下，查询班级详情数据
     */
    public final LiveData<Clazz> loadClazzDetail(Clazz clazz, String personId, LifecycleOwner owner, VerificationCallback callback) {
        // Unlike loadClazzCourse, this emits the server's Clazz object rather than the argument,
        // and clazz serves only as the source of isMirror.
        MediatorLiveData<Clazz> data = new MediatorLiveData<>();
        CourseRepository courseApi = CourseRepository.getInstance();
        data.addSource(courseApi.getClazzDetail(clazz.id, personId, owner, callback), new Observer<Resource2<Clazz>>() {
            @Override
            public void onChanged(@Nullable Resource2<Clazz> response) {
                if (response.isLoading()) {
                    return;
                }

                if (response.data != null) {
                    Clazz clazzDetail = response.data;
                    Course course = clazzDetail.course;
                    // isMirror is copied only when both the fetched and the local course exist;
                    // otherwise the fetched course keeps whatever the server sent.
                    if (course != null && clazz.course != null) {
                        course.isMirror = clazz.course.isMirror;
                        course.canStudy = true;
                    }

                    // For a class that has started, the value is emitted later by loadChapterList
                    // on this same mediator; for one that has not, the course is closed and the
                    // detail is emitted right away.
                    if (clazzDetail.isstart) {
                        //已经开课
                        loadChapterList(data, clazzDetail, owner, personId);
                    } else {
                        if (course != null) {
                            course.closeStatus();
                        }

                        data.setValue(clazzDetail);
                    }
                } else {
                    data.setValue(null);
                    CxToast.makeText(getApplication(), "").show();
                }
            }
        });
        return data;
    }


    /**
     * Emits clazz unchanged when it has no course; otherwise it asks for knowledge status using
     * the course's current chapterList and then updates that list in place.
     */
    public final void loadChapterList(MediatorLiveData<Clazz> source, Clazz clazz, LifecycleOwner owner, String personId) {
        if (clazz.course == null) {
            source.postValue(clazz);
            return;
        }

        CourseRepository courseApi = CourseRepository.getInstance();
        // Once verification is done, the callback reruns this whole method with the same
        // arguments, which attaches a fresh source to the same mediator.
        LiveData<Resource2<List<Knowledge>>> liveDataChapter = courseApi.getKnowledgeStatus(clazz.course.id, clazz.id, personId, clazz.course.chapterList, owner, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadChapterList(source, clazz, owner, personId);
            }
        });

        source.addSource(liveDataChapter, new Observer<Resource2<List<Knowledge>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<Knowledge>> response) {
                if (response.isLoading()) {
                    return;
                }

                // With no chapter data the existing chapterList is kept, and the course is only
                // switched to its view-only status.
                if (response.data == null) {
                    clazz.course.justSeeStatus();
                } else {
                    // The cast requires the repository to deliver an ArrayList; any other List
                    // type would throw ClassCastException here.
                    ArrayList<Knowledge> knowledges = (ArrayList<Knowledge>) response.data;
                    clazz.course.chapterList = knowledges;
                    // Works out the display status against the whole clazz, after the new chapter
                    // list is in place.
                    clazz.course.calShowStatus(clazz);
                }
                source.setValue(clazz);

            }
        });
    }

    public MediatorLiveData<ZhiBoStatus> getZhiBoStatusData() {
        return zhiBoStatusData;
    }


    /**
     * 加载权限
     */
    public LiveData<CourseAuthority> loadCourseAuthority(String courseId, String clazzId, LifecycleOwner owner, VerificationCallback callback) {
        // A fresh mediator per call, holding exactly one permission object once the first
        // non-loading response arrives.
        MediatorLiveData<CourseAuthority> authorityData = new MediatorLiveData<>();
        final LiveData<Resource2<Result<CourseAuthority>>> liveData = CourseRepository.getInstance().getCourseAuthority(personId, courseId, clazzId, owner, callback);
        authorityData.addSource(liveData, new Observer<Resource2<Result<CourseAuthority>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<CourseAuthority>> response) {
                if (response.isLoading()) {
                    return;
                }

                // Detaching on the first non-loading response means later emissions from the same
                // request are ignored.
                authorityData.removeSource(liveData);

                CourseAuthority authority = new CourseAuthority();

                if (response.data != null) {
                    Result<CourseAuthority> dataResult = response.data;
                    // Status 0 means the server sent no specific permissions, so all nine phone
                    // flags are set to 1, the same default used when the body is null.
                    if (dataResult.getStatus() == 0) {
                        authority.setPhoneCourseData(1);
                        authority.setPhoneChapter(1);
                        authority.setPhoneExam(1);
                        authority.setPhoneDiscuss(1);
                        authority.setPhoneLearningRecord(1);
                        authority.setPhoneMore(1);
                        authority.setPhoneTask(1);
                        authority.setPhoneWork(1);
                        authority.setPhoneWrongQuestion(1);
                        authorityData.postValue(authority);
                    } else {
                        // Any non-zero status posts the server's own permission object as it
                        // stands.
                        authorityData.postValue(dataResult.getData());
                    }
                } else {
                    authority.setPhoneCourseData(1);
                    authority.setPhoneChapter(1);
                    authority.setPhoneExam(1);
                    authority.setPhoneDiscuss(1);
                    authority.setPhoneLearningRecord(1);
                    authority.setPhoneMore(1);
                    authority.setPhoneTask(1);
                    authority.setPhoneWork(1);
                    authority.setPhoneWrongQuestion(1);
                    authorityData.postValue(authority);
                }
            }
        });
        return authorityData;


    }

    /**
     * 根据 课程是否开课，用户是否加入班级状态 查询数据
     *
     * @param whetherStudentInClazz 0没加班级，2插班，1加过班级
     */
    public LiveData<Clazz> loadClazzByStudentStatus(int whetherStudentInClazz, Clazz clazz, LifecycleOwner owner, VerificationCallback callback) {
        //如果班级ID没有，或者课程不存在，获取不了章节，所以获取课程基本信息
        //如果绑定有班级，且开课状态，获取章节，或者未开课，则只获取班级信息
        if (whetherStudentInClazz == 2 || whetherStudentInClazz == 0) {
            //用户没有加入过状态，获取课程基本数据
            return loadClazzCourse(personId, clazz, owner, callback);
        } else if (whetherStudentInClazz == 3) {
            // Value 3 shows a toast and returns a holder that already contains null, without
            // making any request.
            CxToast.makeText(getApplication(), "")
                    .show();
            // A MediatorLiveData with no sources works here as a plain MutableLiveData; setValue
            // means this branch has to run on the main thread.
            MutableLiveData<Clazz> data = new MediatorLiveData<>();
            data.setValue(null);
            return data;
        } else {
            // Every value other than 0, 2 and 3 lands here: 1 sets hasSign to false and any other
            // value, such as 4, sets it to true before the detail is loaded.
            if (clazz != null) {
                if (whetherStudentInClazz == 1) {
                    clazz.hasSign = false;
                } else {
                    clazz.hasSign = true;
                }
                //用户加入过班级状态，获取课程基本数据+章节数据
                return loadClazzDetail(clazz, personId, owner, callback);
            } else {
                // A null clazz gets a null-holding LiveData, whereas the 0 and 2 branch above
                // dereferences clazz.course.id and needs a non-null clazz with a course.
                MutableLiveData<Clazz> data = new MediatorLiveData<>();
                data.setValue(null);
                return data;
            }

        }
    }

    // MaterialCurriculum
    public void loadCurriculum(String lessonConfigUuid, String lessonId, String curriculumId) {
        // Each call adds another source to the shared curriculumData; the source detaches itself
        // on its first non-loading response.
        LiveData<Resource2<TMsg<Curriculum>>> source = courseRepository.queryCurriculum(
                AccountManager.getInstance().getAccount().getPuid(),
                lessonConfigUuid, lessonId, curriculumId);
        curriculumData.addSource(source, new Observer<Resource2<TMsg<Curriculum>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<Curriculum>> apiResponse) {
                // The source is removed before the success check, so a failed response also
                // detaches it and leaves the previous curriculum in place.
                if (!apiResponse.isLoading()) {
                    curriculumData.removeSource(source);
                }
                if (apiResponse.isSuccess()) {
                    TMsg<Curriculum> curriculumTMsg = apiResponse.data;
                    // Only result 1 with a non-null curriculum posts a value; any other result is
                    // dropped silently.
                    if (curriculumTMsg != null && curriculumTMsg.getResult() == 1) {
                        Curriculum curriculum = curriculumTMsg.getMsg();
                        if (curriculum != null) {
                            curriculumData.postValue(curriculum);
                        }
                    }
                }
            }
        });
    }

    public void recordCourseAccess(Clazz clazz) {
        // Sends the course id, class id, fid and mirror flag; both callbacks are empty, so the
        // caller gets no signal of the outcome.
        CourseRepository.getInstance().submitCourseInfo(clazz.course.id, clazz.id,
                clazz.course.fid, clazz.course.isMirror, new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }
                });
    }

    public void loadZhiBoStatus(String lessonConfigUuid, String lessonId, String curriculumId) {
        // Each call attaches another source to the shared zhiBoStatusData.
        LiveData<Resource2<TData<ZhiBoStatus>>> source = courseRepository.queryZhiBoStatus(
                lessonConfigUuid, lessonId, curriculumId);
        zhiBoStatusData.addSource(source, new Observer<Resource2<TData<ZhiBoStatus>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<ZhiBoStatus>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    // The source is removed only on success, so after a failure it stays attached
                    // and a later emission from it is still handled.
                    if (apiResponse.isSuccess()) {
                        getZhiBoStatusData().removeSource(source);
                        TData<ZhiBoStatus> dataModel = apiResponse.data;
                        if (dataModel != null) {
                            ZhiBoStatus zhiBoStatus = dataModel.getData();
                            if (zhiBoStatus != null) {
                                getZhiBoStatusData().postValue(zhiBoStatus);
                            }
                        }
                    } else {
                        // The failure branch only reads the error message, so a failure never
                        // changes zhiBoStatusData.
                        dataError(apiResponse);
                    }
                }
            }

            private void dataError(Resource2<TData<ZhiBoStatus>> apiResponse) {
                apiResponse.getErrorMessage();
            }
        });
    }


    public void resolvePersonId(Clazz clazz) {
        // A missing course gives an empty course id, which then counts as blank in the checks
        // below.
        String courseId = clazz.course == null ? "" : clazz.course.id;
        String classId = clazz.id;

        // A class id takes priority: for example, a blank class id with course id "c1" falls
        // through to the teacher lookup by course id, and when both ids are blank personId becomes
        // an empty string.
        if (!CommonUtils2.isBlank(classId)) {
            personId = courseIdEncoder.findPersonId(
                    AccountManager.getInstance().getAccount().getUid(), classId);
        } else if (!CommonUtils2.isBlank(courseId)) {
            personId = courseIdEncoder.findTeacherPersonId(
                    AccountManager.getInstance().getAccount().getUid(), courseId);
        } else {
            personId = "";
        }
    }

    // 更新学习进度
    public void reportLearnState(LifecycleOwner owner, Clazz clazz, String personId) {
        // The try block also catches a null clazz, whose NullPointerException on clazz.course is
        // printed instead of being thrown to the caller.
        try {
            // Without a course there is no course id to report, so nothing is sent.
            if (clazz.course == null) {
                return;
            }

            // Uses the personId argument, not the field, and passes null as the third argument;
            // both callbacks are empty, so the result is not observed here.
            CourseRepository.getInstance().checkVisitStatus(
                    clazz.course.id, clazz.id, null, personId, new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    }, owner
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LiveData<Resource2<TData>> loadCourseByMap(HashMap<String, String> map) {
        // Hands the map to the repository as it is, so the caller decides the query keys.
        return courseRepository.queryByParams(map);
    }

}
