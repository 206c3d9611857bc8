/*
 * Wraps SubjectRepository for subject forms. createSubject sends the multipart body through
 * uploadResource and updateSubject sends it through submitResource, and each returns the
 * repository's LiveData unchanged. No state is kept beyond the repository built in the
 * constructor, so the caller observes each returned stream itself.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.persistence.SubjectRepository;

import okhttp3.MultipartBody;

public class CreateSubjectViewModel extends AndroidViewModel {

    public SubjectRepository repository;

    public CreateSubjectViewModel(@NonNull Application application) {
        super(application);
        repository = new SubjectRepository();
    }

    public LiveData<Resource2<SubjectResponse<Resource>>> createSubject(MultipartBody body) {
        return repository.uploadResource(body);
    }

    public LiveData<Resource2<SubjectResponse<Resource>>> updateSubject(MultipartBody body) {
        return repository.submitResource(body);
    }
}
