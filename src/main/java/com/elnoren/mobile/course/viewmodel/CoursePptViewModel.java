/*
 * A thin view model that hands a course's PPT request straight to the shared CoursePptRepository
 * and returns its LiveData without caching or changing it.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.course.persistence.CoursePptRepository;
import com.elnoren.mobile.fanya.ClassPPT;

import app.net2.Resource2;

public class CoursePptViewModel extends AndroidViewModel {


    public CoursePptRepository pptRepository;


    public CoursePptViewModel(@NonNull Application application) {
        super(application);
        pptRepository = CoursePptRepository.getInstance();
    }


    /**
     * Each call returns whatever LiveData the repository produces. The caller observes it
     * directly, since no mediator sits in between.
     */
    public LiveData<Resource2<TData<ClassPPT>>> loadPpt(String courseId, String teachPlanId, String paid) {
        return pptRepository.getClassPpts(courseId, teachPlanId, paid);
    }
}
