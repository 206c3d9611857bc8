/*
 * Tracks chapter selection for a course chapter picker: loadCourse fetches the course held in
 * params and fills allChapters, which chapterList then emits while loading and errorState follow
 * the request. The selection lives in selectedChapters. onChapterSelected adds or removes a
 * chapter and, for a layer 1 chapter, walks its childList recursively before posting to
 * selectionChanged. setParams must run before loadCourse, because loadCourse does nothing while
 * params or its course is null. Selection matching relies on Knowledge equality through contains
 * and remove.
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

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.study.account.AccountManager;

import app.net2.Resource2;
import app.resource.db.CourseResourceDao;

import java.util.ArrayList;
import java.util.List;

public class CourseChapterSelectViewModel extends AndroidViewModel {

    /**
     * Holds the chapters of the last successful load; each load clears and refills this same list
     * rather than replacing it.
     */
    public List<Knowledge> allChapters = new ArrayList<>();
    public ArrayList<Knowledge> selectedChapters = new ArrayList<>();

    public MediatorLiveData<List<Knowledge>> chapterList = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> errorState = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> selectionChanged = new MediatorLiveData<>();

    public CourseChapterSelectorActivity.Params params;

    /**
     * Replaces the selection with a copy of every entry in allChapters; unlike onChapterSelected,
     * it posts nothing to selectionChanged.
     */
    public void clearAndSelectAll() {
        selectedChapters.clear();
        selectedChapters.addAll(copyOfAllChapters());
    }

    /**
     * Each child is removed before it is added back, so a child that was already selected moves to
     * the end instead of appearing twice, and the recursion reaches every depth. For a parent with
     * children A and B, where A has child A1, the selection ends with A, A1, B.
     */
    public final void selectAllChildren(Knowledge parentChapter) {
        for (Knowledge knowledge : parentChapter.childList) {
            selectedChapters.remove(knowledge);
            selectedChapters.add(knowledge);
            if (!knowledge.childList.isEmpty()) {
                selectAllChildren(knowledge);
            }
        }
    }

    public void clearSelection() {
        selectedChapters.clear();
    }

    public boolean isSelected(Knowledge chapter) {
        return selectedChapters.contains(chapter);
    }

    /**
     * Returns a new list, so callers can change it without touching allChapters; the Knowledge
     * objects themselves are shared.
     */
    public final ArrayList<Knowledge> copyOfAllChapters() {
        ArrayList<Knowledge> list = new ArrayList<>();
        list.addAll(allChapters);
        return list;
    }

    public CourseChapterSelectViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<List<Knowledge>> getChapterList() {
        return chapterList;
    }

    public MediatorLiveData<Boolean> getLoading() {
        return loading;
    }

    public CourseChapterSelectorActivity.Params getParams() {
        return params;
    }

    public MediatorLiveData<Boolean> getSelectionChanged() {
        return selectionChanged;
    }

    public MediatorLiveData<Boolean> getErrorState() {
        return errorState;
    }

    public ArrayList<Knowledge> getSelectedChapters() {
        return selectedChapters;
    }

    /**
     * This compares counts only, so it is false when the chapter list is empty.
     */
    public boolean hasAllSelected() {
        return copyOfAllChapters().size() > 0 && selectedChapters.size() == copyOfAllChapters().size();
    }

    public void loadCourse(LifecycleOwner owner) {

        // Without params or a course there is no course id to request, so nothing is fetched and
        // no state is posted.
        if (params == null || params.getCourse() == null) {
            return;
        }

        String teacherPersonId = CourseResourceDao.getInstance(getApplication())
                .findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), params.getCourse().id);

        // After verification succeeds, the whole load runs again and adds a fresh source to
        // chapterList.
        VerificationCallback verificationCallback = new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadCourse(owner);
            }
        };

        LiveData<Resource2<Course>> data = CourseRepository.getInstance().loadCourse(params.getCourse().id, teacherPersonId, owner, false, verificationCallback);
        chapterList.addSource(data, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> apiResponse) {
                if (apiResponse.isLoading()) {
                    loading.postValue(true);
                } else if (apiResponse.isSuccess()) {
                    loading.postValue(false);
                    errorState.postValue(false);
                    // The source is detached only on success, so until then later loading or error
                    // emissions from the same request still reach this observer.
                    chapterList.removeSource(data);

                    if (apiResponse.data != null) {
                        Course course = apiResponse.data;
                        // The fetched course replaces the one in params, so fid and isMirror are
                        // first copied from the old course to keep them.
                        course.fid = params.getCourse().fid;
                        course.isMirror = params.getCourse().isMirror;
                        params.setCourse(course);
                        allChapters.clear();
                        allChapters.addAll(params.getCourse().chapterList);
                        // Posts the allChapters list itself, so observers hold the same object
                        // that a later load clears and refills.
                        chapterList.postValue(allChapters);
                    } else {
                        // A success that carries no course is reported as an error.
                        errorState.postValue(true);
                    }
                } else if (apiResponse.isError()) {
                    loading.postValue(false);
                    errorState.postValue(true);
                }
            }
        });
    }

    /**
     * Only layer 1 chapters cascade to their children. Selecting a chapter appends it only when it
     * is not already selected, so it is never listed twice.
     */
    public void onChapterSelected(boolean selected, Knowledge chapter) {
        if (selected) {
            if (!selectedChapters.contains(chapter)) {
                selectedChapters.add(chapter);
            }
            if (chapter.layer == 1 && !selectedChapters.isEmpty()) {
                selectAllChildren(chapter);
            }
        } else {
            // The children are removed before the parent.
            if (chapter.layer == 1) {
                deselectChildren(chapter);
            }
            selectedChapters.remove(chapter);
        }

        selectionChanged.postValue(true);
    }

    /**
     * Removes the whole subtree under the parent at every depth, but not the parent itself.
     */
    public final void deselectChildren(Knowledge parentChapter) {
        for (Knowledge knowledge : parentChapter.childList) {
            selectedChapters.remove(knowledge);

            if (!knowledge.childList.isEmpty()) {
                deselectChildren(knowledge);
            }
        }
    }

    public void setParams(CourseChapterSelectorActivity.Params params) {
        this.params = params;
    }
}
