/*
 * Loads one page of a course's resources, plus the course authority, into LiveData.
 * `loadResources` requests the page in `currentPage`, stores the response cursor, and derives
 * `hasMoreData` from the page size before posting the list. Callers move through pages with
 * `setCurrentPage` and read `hasMoreData` and `cursor`. Sorting and batch delete are passed
 * straight to the repository. `loadAuthority` calls itself again when verification finishes.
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

import app.net2.Resource2;

import com.elnoren.fanya.model.CourseResourceDataListResponse;
import com.elnoren.mobile.course.persistence.CourseResourceRepository;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.course.VerificationCallback;

import java.util.List;

public class TeacherResourcesViewModel extends AndroidViewModel {

    /**
     * A page shorter than this marks the end: 7 items set `hasMoreData` false, while exactly 20
     * keep it true even if the next page is empty.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * One-based page number, read when `loadResources` is called and changed only through the
     * setter.
     */
    public int currentPage = 1;
    public boolean hasMoreData = true;
    /**
     * Taken from each successful page's from field; empty until the first page arrives.
     */
    public String cursor = "";
    public MediatorLiveData<List<Resource>> resources = new MediatorLiveData<>();
    public MediatorLiveData<CourseAuthority> authorityLiveData = new MediatorLiveData<>();
    public CourseResourceRepository repository = CourseResourceRepository.getInstance();

    public TeacherResourcesViewModel(@NonNull Application application) {
        super(application);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    public MediatorLiveData<List<Resource>> getResourcesLiveData() {
        return resources;
    }

    public MediatorLiveData<CourseAuthority> getAuthorityLiveData() {
        return authorityLiveData;
    }

    public void setCurrentPage(int mCurrentPage) {
        this.currentPage = mCurrentPage;
    }

    public void setHasMoreData(boolean mHasMoreData) {
        this.hasMoreData = mHasMoreData;
    }

    /**
     * Replacing the instance leaves sources added earlier attached to the old one.
     */
    public void setAuthorityLiveData(MediatorLiveData<CourseAuthority> mAuthorityLiveData) {
        this.authorityLiveData = mAuthorityLiveData;
    }

    public LiveData<Resource2<CourseBaseResponse>> sortResources(LifecycleOwner owner, String courseId, String sortDataIds, String unitId, VerificationCallback callback) {
        return repository.sortCourseData(owner, courseId, sortDataIds, unitId, callback);
    }

    public LiveData<Resource2<CourseBaseResponse>> batchDelete(LifecycleOwner owner, String courseId, String batchDeleteDataIds, String unitId, VerificationCallback callback) {
        return repository.deleteCourseData(owner, courseId, batchDeleteDataIds, unitId, callback);
    }

    public void loadResources(LifecycleOwner owner, String courseId, String rootId, String personId, String unitId, boolean isBusiness, VerificationCallback callback) {
        LiveData<Resource2<CourseResourceDataListResponse>> source = repository.getCourseResources(owner, courseId, rootId, personId, unitId, currentPage, isBusiness, callback);
        resources.addSource(source, new Observer<Resource2<CourseResourceDataListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> apiResponse) {
                // Errors, a result code other than 1, and a null list all keep the source attached
                // and post nothing; loading emissions fall through without effect.
                if (apiResponse.isError()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        cursor = apiResponse.data.get_from_();
                        List<Resource> _resources = apiResponse.data.getData();
                        if (_resources != null) {
                            if (_resources.size() < PAGE_SIZE) {
                                hasMoreData = false;
                            } else {
                                hasMoreData = true;
                            }
                            resources.removeSource(source);
                            // Posts the page on its own, replacing the previous list rather than
                            // appending to it.
                            resources.postValue(_resources);
                        }
                    }
                } else {
                    apiResponse.isError();
                }
            }
        });
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String _from) {
        this.cursor = _from;
    }

    public void loadAuthority(LifecycleOwner owner, String courseId) {
        // After verification the whole request is made again, which adds a fresh source to
        // `authorityLiveData`.
        LiveData<CourseAuthority> source = CourseRepository2.getInstance().getCourseAuthority(courseId, owner, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadAuthority(owner, courseId);
            }
        });
        authorityLiveData.addSource(source, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                // The first emission, even null, detaches the source and is posted.
                authorityLiveData.removeSource(source);
                authorityLiveData.postValue(courseAuthority);
            }
        });
    }
}
