/*
 * Exposes one call that submits a multipart body through its own SubjectRepository and returns the
 * repository's LiveData of a string result unchanged, so the caller observes loading, success and
 * error itself.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.mobile.resource.persistence.SubjectRepository;

import okhttp3.MultipartBody;

public class AddSubjectUnitViewModel extends AndroidViewModel {

    public SubjectRepository repository;

    public AddSubjectUnitViewModel(@NonNull Application application) {
        super(application);
        repository = new SubjectRepository();
    }

    public LiveData<Resource2<String>> addSubjectUnit(MultipartBody body) {
        return repository.fetchStringResult(body);
    }
}
