/*
 * Holds the state of a chapter-detail screen: course, chapter (knowledge) data, card content,
 * permissions, and moving between chapters. Each load method gets a LiveData from
 * ChapterDetailRepository and attaches it to one of the MediatorLiveData fields. It ignores
 * loading emissions and detaches after the first result (loadCourse only once data arrives), so
 * observers get one value per call. A shared ChapterState keeps ids, comeFrom, position and the
 * loaded course, and CourseUrlBuilder reads it to build URLs. Methods that fill it (loadCourse,
 * loadChapters) must therefore run before those that read it. Each VerificationCallback reruns the
 * same request once verification is done.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.viewmodel;

import app.course.ChapterState;
import app.course.CourseUrlBuilder;
import app.net2.Resource2;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.common.utils.DateUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.fanya.aphone.ui.chapter.detail.persistence.ChapterDetailRepository;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;

import java.util.List;
import java.util.Objects;

public class ChapterDetailViewModel extends AndroidViewModel {
    public ChapterDetailRepository repository;
    /**
     * Shared with requestFactory, so any change here alters the URLs built afterwards.
     */
    public ChapterState chapterState;
    public CourseUrlBuilder requestFactory;
    public MediatorLiveData<SimpleData> cardDataLive;
    public MediatorLiveData<StudentInClazzResult> studentInClazzLive;
    public MediatorLiveData<Course2> courseLive;
    public MediatorLiveData<Knowledge2> knowledgeLive ;
    public MediatorLiveData<Boolean> studentFlagLive;
    public MediatorLiveData<Boolean> reviewFlagLive;
    /**
     * Observers treat each true as a request to redisplay the chapter at chapterState's position;
     * it is set by navigateCard, handleKnowledge and requestRefresh.
     */
    public MutableLiveData<Boolean> refreshSignal;
    public MediatorLiveData<Boolean> courseAuthorityLive;
    /**
     * 0 when a card or chapter request starts, 1 after a card loads or navigation stops, 2 after
     * chapters load.
     */
    public MutableLiveData<Integer> loadStateLive;
    public MutableLiveData<String> toastLive;
    /**
     * True from the start of loadChapters until its first non-loading response.
     */
    public boolean loadingChapter;

    public ChapterDetailViewModel(@NonNull Application application) {
        super(application);
        studentInClazzLive = new MediatorLiveData<>();
        cardDataLive = new MediatorLiveData<>();
        courseLive = new MediatorLiveData<>();
        knowledgeLive = new MediatorLiveData<>();
        reviewFlagLive = new MediatorLiveData<>();
        studentFlagLive= new MediatorLiveData<>();
        courseAuthorityLive=new MediatorLiveData<>();
        refreshSignal = new MediatorLiveData<>();
        loadStateLive=new MutableLiveData<>();
        toastLive=new MutableLiveData<>();
        repository = new ChapterDetailRepository(application);
        chapterState = new ChapterState();
        requestFactory=new CourseUrlBuilder(chapterState);
    }

    public LiveData<Boolean> getRefreshSignal() {
        return refreshSignal;
    }

    public LiveData<Boolean> getStudentFlag() {
        return studentFlagLive;
    }

    /**
     * Edit mode becomes 1 only when editchapter is exactly 1, and any other value gives 0. No
     * value is posted to courseAuthorityLive here; only loadCourseAuthority does that.
     */
    public void checkCourseAuthority(LifecycleOwner owner, VerificationCallback callback) {
        LiveData<CourseAuthority> liveData = CourseRepository2.getInstance().getCourseAuthority(chapterState.getCourseId(), owner, callback);
        courseAuthorityLive.addSource(liveData, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority resource) {
                courseAuthorityLive.removeSource(liveData);
                chapterState.setEditMode(resource.getEditchapter() != 1?0:1);
            }
        });
    }

    public LiveData<Boolean> getCourseAuthorityLive() {
        return courseAuthorityLive;
    }

    public void loadCourse(boolean isCourse, LifecycleOwner owner) {
        LiveData<Resource2<Course2>> liveData;
        if (isCourse) {
            // isCourse selects both the URL form and the repository call. The clazz variant also
            // passes the current person id. Either retry callback reruns loadCourse with the same
            // arguments.
            liveData = repository.fetchCourse(requestFactory.buildClazzOrCourseUrl(isCourse), owner, () -> retryLoadCourse(isCourse, owner));
        }else {
            liveData = repository.fetchCourseWithClazz(chapterState.getPersonId(),requestFactory.buildClazzOrCourseUrl(isCourse),owner, () -> retryLoadCourseFallback(isCourse, owner));
        }
        courseLive.addSource(liveData, new Observer<Resource2<Course2>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course2> response) {
                if (response.isLoading()) {
                    return;
                }
                // On a response without data the source stays attached, so a later emission from
                // the same LiveData is still handled here.
                if (response.data != null) {
                    courseLive.removeSource(liveData);
                    Course2  course2 =response.data;

                    // Roles 1, 2 and 3 mark the viewer as teacher and adopt the course's non-empty
                    // personid.
                    if (course2.role ==1 || course2.role == 2 || course2.role == 3 ){
                        chapterState.setComeFrom("teacher");
                        if (!StringUtils.isEmpty(course2.personid) && !Objects.equals(chapterState.getPersonId(),course2.personid))
                            chapterState.setPersonId(course2.personid);
                    }
                    // Checked after the role test, so it overrides it. For example, role 2 with
                    // clazz.isfiled 1 ends with comeFrom "review".
                    if ((course2.clazz != null && course2.clazz.state == 1) || (course2.clazz != null && course2.clazz.isfiled == 1))
                        chapterState.setComeFrom("review");
                    // Stored before prepareCourse, because loadChapterList later edits this same
                    // object through chapterState.getCourse().
                    chapterState.setCourse(course2);
                    prepareCourse(course2, isCourse, owner);
                }
            }
        });
    }

    private void retryLoadCourse(boolean isCourse,LifecycleOwner owner){
        loadCourse(isCourse,owner);
    }

    private void retryLoadCourseFallback(boolean isCourse,LifecycleOwner owner){
        loadCourse(isCourse,owner);
    }

    public LiveData<Course2> getCourseLive() {
        return courseLive;
    }

    public ChapterState getChapterState(){
        return chapterState;
    }

    /**
     * Returns a card only when the loaded chapter's id equals chapterId. The first card whose id
     * equals cardId wins; otherwise the result is null, including while loadChapters has cleared
     * the knowledge.
     */
    public KnowledgeCard findKnowledgeCard(String chapterId, String cardId) {
        Knowledge2 knowledge = chapterState.getKnowledge();
        if (knowledge != null && knowledge.id.equals(chapterId) && knowledge.cardList != null) {
            for (KnowledgeCard card : knowledge.cardList) {
                if (card.id.equals(cardId))
                    return card;
            }
        }
        return null;
    }


    public ChapterDetailRepository getRepository(){
        return repository;
    }

    public LiveData<StudentInClazzResult> getStudentInClazzLive() {
        return studentInClazzLive;
    }

    public void loadCourseAuthority(LifecycleOwner owner, VerificationCallback callback) {
        LiveData<Resource2<Result<CourseAuthority>>> liveData = repository.fetchCourseAuthority(chapterState.getCourseId(),
                chapterState.getClazzId(), chapterState.getPersonId(), owner,callback);
        courseAuthorityLive.addSource(liveData, new Observer<Resource2<Result<CourseAuthority>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<CourseAuthority>> response) {
                if (response.isLoading()) {
                    return;
                }
                courseAuthorityLive.removeSource(liveData);
                if (response.data != null) {
                    // Status 0 sets discuss to 1. Otherwise discuss takes the phoneDiscuss value
                    // of the returned authority.
                    if (response.data.getStatus() == 0)
                        chapterState.setDiscuss(1);
                    else {
                        CourseAuthority owner = response.data.getData();
                        chapterState.setDiscuss(owner.getPhoneDiscuss());
                    }
                }
                // Posted even when data is null, so observers always learn that the check has
                // finished.
                courseAuthorityLive.setValue(true);
            }
        });
    }

    public boolean isLoadingChapter() {
        return loadingChapter;
    }

    /**
     * operator -1 moves to the previous chapter, 1 to the next, and 0 stays on the current one.
     * Any exception is caught and printed, so a failure here never reaches the caller.
     */
    public void navigateCard(int operator, LifecycleOwner owner){
        try {
            // Without a chapter list there is nothing to move through, so only the load state is
            // closed.
            if (!chapterState.hasChapterList()) {
                setLoadState(1);
                return;
            }
            int position = chapterState.getPosition();//获取当前知识卡片位置
            // An unknown position is first resolved from the current knowledge. If that also gives
            // -1, the step below keeps -1 and ends in the out-of-range message.
            if (position == -1) {
                int pos = chapterState.findKnowledgeIndex();
                if (pos == -1)
                    position = -1;
                else {
                    chapterState.setPosition(pos);
                    position = chapterState.getPosition();
                }
            }
            //上一页
            if (operator == -1) {
                position = chapterState.getPrevChapterPos(position);
                //下一页
            } else if (operator == 1) {
                position = chapterState.getNextChapterPos(position);
            }

            //知识卡片位置超出范围
            if (position == -1) {
                // operator 0 gives the fixed load-failure text, 1 the last-card text and any other
                // value the first-card text. For example, stepping next from the final chapter
                // shows isLastCard.
                String msg;
                if (operator == 0){
                    msg="加载失败";
                }
                else
                    msg = getApplication().getString(operator == 1 ? R.string.isLastCard : R.string.isFirstCard);
                CxToast.makeText(getApplication(), msg).show();
                setLoadState(1);
                return;
            }

            //切换到新的知识卡片
            final Knowledge2 chapter = chapterState.getCourse().getChapterList().get(position);
            // Teachers may open any chapter. handleKnowledge still skips locked layer-1 chapters
            // while stepping.
            if ("teacher".equals(chapterState.getComeFrom())) {
                chapterState.setPosition(position);
                handleKnowledge(chapter, operator, owner);
            } else if("watch".equals(chapterState.getComeFrom())){
                if(chapter.getShowStatus() != KnowledgeShowStatus.CAN_NOT_LOOK) {//可看
                    chapterState.setPosition(position);
                    handleKnowledge(chapter, operator, owner);
                }else{
                    toastLive.setValue(getApplication().getString(R.string.chapter_can_not_review_tips));
                }
            }else {
                // For other viewers an unlocked chapter is shown at once. A locked one shows a
                // closed or time-window message, is skipped when open at layer 1, or else starts a
                // check of whether it has been unlocked.
                if (chapter.getShowStatus() != KnowledgeShowStatus.LOCK) {
                    chapterState.setPosition(position);
                    refreshSignal.setValue(true);
                } else {
                    if ("close".equals(chapter.status) || "time".equals(chapter.status)) {
                        String msg;
                        if ("close".equals(chapter.status))
                            msg = getApplication().getResources().getString(R.string.knowledge_is_close);
                        else {
                            msg = getApplication().getResources().getString(R.string.knowledge_is_time)
                                    + "\n" + DateUtils.getDateTimeStr(chapter.begintime) + "至\n"
                                    + DateUtils.getDateTimeStr(chapter.endtime);
                        }
                        toastLive.setValue(msg);
                    }else if ("open".equals(chapter.status) && chapter.layer == 1) {
                        chapterState.setPosition(position);
                        handleKnowledge(chapter, operator, owner);
                    } else {
                        // Asks whether the current chapter is unlocked; position stays unchanged
                        // and the answer arrives on reviewFlagLive.
                        if (Objects.equals(KnowledgeShowStatus.LOCK, chapter.getShowStatus())){
                            loadReviewFlag(owner);
                        } else  {
                            chapterState.setPosition(position);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setLoadState(int loadState) {
        loadStateLive.setValue(loadState);
    }

    public void requestRefresh() {
        refreshSignal.setValue(true);
    }

    public final void handleKnowledge(Knowledge2 knowledge, int operator, LifecycleOwner owner) {
        // The position was already set by the caller, so calling navigateCard again moves one more
        // step the same way. For example, stepping next onto a locked layer-1 chapter at index 4
        // goes on to the one after index 4. With operator 0 such a chapter is left and nothing
        // refreshes.
        if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK && knowledge.layer == 1) {
            if (operator != 0) {
                navigateCard(operator, owner);
            }
        } else {
            refreshSignal.setValue(true);
        }
    }

    public LiveData<Resource2<Boolean>> checkKnowledgePermission(LifecycleOwner owner, VerificationCallback callback) {
        return repository.fetchKnowledgePermission(requestFactory.buildCourseExtraUrl(), owner, callback);
    }

    /** Logs the student's visit of the current chapter, once per chapter. */
    public LiveData<Resource2<Boolean>> recordVisit(LifecycleOwner owner, VerificationCallback callback) {
        // A repeat call returns a LiveData that never emits, so observers of it get nothing.
        if (chapterState.isVisitRecorded()) {
            return new MutableLiveData<>();
        }
        chapterState.setVisitRecorded();
        return checkKnowledgePermission(owner, callback);
    }

    public final void checkStudentClazz(LifecycleOwner owner) {
        // Runs only for the student view, and only after a chapter with a non-empty id has loaded.
        // Otherwise studentFlagLive gets no value.
        if ("student".equals(chapterState.getComeFrom())
                && chapterState.getKnowledge() != null
                && !StringUtils3.isEmpty(chapterState.getKnowledgeId())) {
            LiveData<Resource2<Boolean>> liveData = repository.postUpdateToAlternateHost(requestFactory.buildStatusUrl(),
                    owner, new VerificationCallback() {
                        @Override
                        public void onVerificationDone() {
                            checkStudentClazz(owner);
                        }
                    });
            studentFlagLive.addSource(liveData, new Observer<Resource2<Boolean>>() {
                @Override
                public void onChanged(@Nullable Resource2<Boolean> response) {
                    if (response.isLoading()) {
                        return;
                    }
                    studentFlagLive.removeSource(liveData);
                    // Posts the data as is, which can be null when the request fails.
                    studentFlagLive.setValue(response.data);
                }
            });
        }
    }


    public final void prepareCourse(Course2 course2, boolean isCourse, LifecycleOwner owner) {
        if (course2 != null) {
            // For a course load with a null clazz nothing is posted. A clazz that has not started
            // is shown closed, and a started one waits for loadChapterList to post.
            if (isCourse) {
                if (course2.clazz != null) {
                    if (!course2.clazz.isstart) {
                        course2.closeStatus();
                        courseLive.setValue(course2);
                    }
                    else {
                        loadChapterList(course2.chapterList, owner);
                    }
                }
            } else {
                // The clazz-based load always shows the course in view-only status, with no
                // per-chapter request.
                course2.justSeeStatus();
                courseLive.setValue(course2);
            }
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public boolean isTeacher() {
        Course2 course2 = chapterState.getCourse();
        // Roles 2 and 3 set comeFrom to teacher in loadCourse but count here only when edit mode
        // is 1.
        return (course2 != null && course2.role == 1) || chapterState.getEditMode() == 1;
    }

    public final void loadReviewFlag(LifecycleOwner owner) {
        // Uses the chapter id held in chapterState when this call is made.
        LiveData<Resource2<Boolean>> liveData = repository.fetchChapterUnlocked(requestFactory.buildJobNodesUrl()
                ,chapterState.getKnowledgeId(), owner, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadReviewFlag(owner);
                    }
                });
        reviewFlagLive.addSource(liveData, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> response) {
                if (response.isLoading())
                    return;
                reviewFlagLive.removeSource(liveData);
                reviewFlagLive.setValue(response.data);
            }
        });
    }

    public LiveData<Boolean> getReviewFlagLive() {
        return reviewFlagLive;
    }

    public void loadStudentInClazz(LifecycleOwner owner) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        // A missing puid is sent as an empty string.
        if (StringUtils3.isEmpty(uid)) {
            uid = "";
        }
        // The local named courseId holds the person id and is passed before the real course id.
        String courseId = chapterState.getPersonId();
        LiveData<Resource2<StudentInClazzResult>> liveData = repository.fetchStudentInClazz(uid, courseId,
                chapterState.getCourseId(), chapterState.getClazzId(), owner, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadStudentInClazz(owner);
                    }
                });
        studentInClazzLive.addSource(liveData, new Observer<Resource2<StudentInClazzResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<StudentInClazzResult> response) {
                if (response.isLoading()) {
                    return;
                }
                studentInClazzLive.removeSource(liveData);
                studentInClazzLive.setValue(response.data);
            }
        });
    }

    public void loadCardData(String cardId) {
        // The load state goes to 1 once a result arrives, even when its data is null.
        setLoadState(0);
        LiveData<Resource2<SimpleData>> liveData = repository.fetchSimpleData(requestFactory.buildCardUrl(cardId));
        cardDataLive.addSource(liveData, new Observer<Resource2<SimpleData>>() {
            @Override
            public void onChanged(@Nullable Resource2<SimpleData> response) {
                if (response.isLoading()) {
                    return;
                }
                cardDataLive.removeSource(liveData);
                setLoadState(1);
                cardDataLive.setValue(response.data);
            }
        });
    }

    public LiveData<SimpleData> getCardDataLive() {
        return cardDataLive;
    }

    public void loadChapters(LifecycleOwner owner){
        // Cleared first so nothing reads the previous chapter while the new one loads.
        chapterState.setKnowledge(null);
        loadingChapter=true;
        setLoadState(0);
        LiveData<Resource2<Knowledge2>> liveData=repository.fetchKnowledge(requestFactory.buildKnowledgeUrl()
                ,owner,new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadChapters(owner);
                    }
                });
        knowledgeLive.addSource(liveData, new Observer<Resource2<Knowledge2>>() {
            @Override
            public void onChanged(@Nullable Resource2<Knowledge2> response) {
                if(response.isLoading())
                    return;
                loadingChapter=false;
                knowledgeLive.removeSource(liveData);
                if (response.data != null) {
                    chapterState.setKnowledge(response.data);
                    // Stored before checkStudentClazz, which needs the knowledge and its id in
                    // chapterState.
                    checkStudentClazz(owner);
                }
                // Posted even when null, so observers always see the end of the load, and the load
                // state goes to 2.
                knowledgeLive.setValue(response.data);
                setLoadState(2);
            }
        });
    }

    public LiveData<Knowledge2> getKnowledgeLive() {
        return knowledgeLive;
    }

    public LiveData<Integer> getLoadStateLive() {
        return loadStateLive;
    }

    public LiveData<String> getToastLive() {
        return toastLive;
    }

    public final void loadChapterList(List<Knowledge2> chapterList, LifecycleOwner owner) {
        // With no chapters courseLive gets no new value from this path.
        if (chapterList == null || chapterList.isEmpty()) {
            return;
        }
        LiveData<Resource2<List<Knowledge2>>> liveData = repository.fetchKnowledgeList(chapterState.getCourseId(),
                chapterState.getClazzId(), chapterList, chapterState.getPersonId(), owner, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadChapterList(chapterList, owner);
                    }
                });
        courseLive.addSource(liveData, new Observer<Resource2<List<Knowledge2>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<Knowledge2>> response) {
                if (response.isLoading()) {
                    return;
                }
                courseLive.removeSource(liveData);
                // This is the Course2 set in loadCourse, so the chapter list is replaced on the
                // object the screen already holds.
                Course2 course2 = chapterState.getCourse();
                if (response.data != null) {
                    course2.chapterList = response.data;
                    // Show statuses are worked out again from the fetched list before it is
                    // posted.
                    course2.calShowStatus();
                    courseLive.setValue(course2);
                } else {
                    // A failed fetch posts null.
                    courseLive.setValue(null);
                }
            }
        });
    }
}
