/*
 * Exposes course team data for a teacher list screen by forwarding each request to the shared
 * CourseTeamRepository. It holds no state of its own. Every call returns the repository's LiveData
 * for the caller to observe, and the owner and VerificationCallback are passed through unchanged.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.persistence.CourseTeamRepository;
import com.elnoren.mobile.study.course.VerificationCallback;

import java.util.List;

public class CourseTeacherListModel extends AndroidViewModel {

    public final CourseTeamRepository repository;

    public CourseTeacherListModel(@NonNull Application application) {
        super(application);
        this.repository = CourseTeamRepository.getInstance(application);
    }


    /**
     * The value has no Resource2 wrapper, so this model exposes no loading or error state for it.
     */
    public LiveData<CourseBaseResponse> getCourseBase(String courseId, String personId, LifecycleOwner owner, VerificationCallback callback) {
        return repository.fetchCourseBase(courseId, personId, owner, callback);
    }

    public LiveData<List<CourseManageItem>> getManageItems(String courseId, LifecycleOwner owner, VerificationCallback callback) {
        return repository.fetchTeamManage(courseId, owner, callback);
    }

    public LiveData<CourseAuthority> getAuthority(String mCourseId, LifecycleOwner owner, VerificationCallback callback) {
        return repository.fetchCourseAuthority(mCourseId, owner, callback);
    }
}
