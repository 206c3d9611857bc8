/*
 * Holds the course list screen's state: a single full list of resources and two lists derived from
 * it, one for studying and one for teaching. A network response for the course base is forwarded
 * through responseLiveData. Callers feed entries into allList with loadResources, which rebuilds
 * both derived lists right away. updateStudyList also puts the current contents of excellentList
 * first, so setExcellentList must run before loadResources for those entries to show up. showMode
 * only stores one of the MODE_ constants for the UI to read.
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

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.persistence.CourseInfoRepository2;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.Resource;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class CourseListViewModel extends AndroidViewModel {
    /**
     * The field showMode starts at MODE_1. Nothing in this class branches on these values.
     */
    public final static int MODE_1 = 1;
    public final static int MODE_2 = 2;
    public final static int MODE_0 = 0;

    /**
     * This is the shared repository instance, fetched once in the constructor.
     */
    public CourseInfoRepository2 repository;

    /* 当前显示的模式 */
    public int showMode = MODE_1;

    /* 最原始的一份完整的列表数据 */
    public List<Resource> allList = new ArrayList<>();


    /**
     * Rebuilt from allList by updateTeachList. It is cleared and refilled in place, so callers
     * holding this reference see each rebuild.
     */
    public List<Resource> teachList = new ArrayList<>();

    /**
     * Rebuilt from excellentList plus the matching entries of allList by updateStudyList.
     */
    public List<Resource> studyList = new ArrayList<>();

    /**
     * Holds the excellent-course entries copied in by setExcellentList. They are placed at the
     * front of studyList.
     */
    public List<Resource> excellentList = new ArrayList<>();

    /**
     * The latest successful course-base response is posted here. Loading and error states are not
     * forwarded.
     */
    public MediatorLiveData<CourseBaseResponse> responseLiveData = new MediatorLiveData<>();


    public CourseListViewModel(@NonNull Application application) {
        super(application);
        repository = CourseInfoRepository2.getInstance();
    }

    public static MediatorLiveData<CourseBaseResponse> liveDataOf(CourseListViewModel model) {
        return model.responseLiveData;
    }

    /**
     * Each call attaches a new repository source. The source is detached only when it reports
     * success, so a source that is loading or has failed stays attached.
     */
    public void loadCourses(final LifecycleOwner activity, String id, String cpi, final int state) {
        final LiveData<Resource2<CourseBaseResponse>> source = repository.fetchCourseBase(activity, id, cpi, state);
        responseLiveData.addSource(source, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                if (apiResponse.isLoading()){

                } else if (apiResponse.isSuccess()){
                    // The source is detached before posting so that later emissions from this
                    // request cannot overwrite the value.
                    liveDataOf(CourseListViewModel.this).removeSource(source);
                    liveDataOf(CourseListViewModel.this).postValue(apiResponse.data);
                } else if (apiResponse.isError()){

                } else {

                }
            }
        });
    }

    public List<Resource> getAllList() {
        return allList;
    }

    /**
     * 更新学习列表
     */
    public final void updateStudyList() {
        /* 构造学习列表 */
        Iterator<Resource> it = allList.iterator();
        /* 先清空列表、后添加元素 */
        studyList.clear();
        /* 添加优课 */
        studyList.addAll(excellentList);
        /* 遍历数据 */
        while (it.hasNext()) {
            // An entry whose cataid is "100000017" passes this test and also the first test in
            // updateTeachList, so it lands in both lists. An entry whose contents are a Clazz goes
            // to the study list only.
            Resource r = it.next();
            /* 判断数据类型 */
            if (Objects.equals(r.getCataid(), "100000017") || r.getContents() instanceof Clazz) {
                /* 添加数据 */
                studyList.add(r);
            }
        }
    }

    /**
     * 更新教学列表
     */
    public final void updateTeachList() {
        /* 构造教学列表 */
        Iterator<Resource> it = allList.iterator();
        /* 先清空列表、后添加元素 */
        teachList.clear();
        /* 遍历数据 */
        while (it.hasNext()) {
            Resource r = it.next();
            /* 判断数据类型 */
            if (Objects.equals(r.getCataid(), "100000017")) {
                // Entries whose contents are a Course, or that have the shared cataid, go to the
                // teach list.
                teachList.add(r);
            } else if (r.getContents() instanceof Course) {
                teachList.add(r);
            }
        }
    }

    public int getShowMode() {
        return showMode;
    }

    public MediatorLiveData<CourseBaseResponse> getResponseLiveData() {
        return responseLiveData;
    }

    public List<Resource> getStudyList() {
        return studyList;
    }

    public List<Resource> getTeachList() {
        return teachList;
    }

    /**
     * The entries are copied into the existing allList object rather than stored by reference.
     * Both derived lists are then rebuilt, so they never lag behind allList after this call. An
     * empty input leaves the teach list empty and the study list holding only the excellent
     * entries.
     */
    public void loadResources(List<Resource> subResource) {
        allList.clear();
        allList.addAll(subResource);
        updateTeachList();
        updateStudyList();
    }

    /**
     * This only swaps the reference. teachList and studyList keep their old contents until
     * updateTeachList or updateStudyList runs.
     */
    public void setAllList(List<Resource> mAllList) {
        this.allList = mAllList;
    }

    public void setShowMode(int mCurrentShowMode) {
        this.showMode = mCurrentShowMode;
    }

    /**
     * The old contents are always cleared. A null or empty set leaves excellentList empty, and the
     * entries follow the set's iteration order.
     */
    public void setExcellentList(Set<Resource> excellentCourseList) {
        excellentList.clear();
        if (excellentCourseList != null && !excellentCourseList.isEmpty()){
            excellentList.addAll(excellentCourseList);
        }
    }

    public void setStudyList(List<Resource> mStudyList) {
        this.studyList = mStudyList;
    }

    public void setTeachList(List<Resource> mTeachList) {
        this.teachList = mTeachList;
    }
}
