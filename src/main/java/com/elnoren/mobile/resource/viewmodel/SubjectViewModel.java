/*
 * Groups the subject screen's repository calls: fetching a node by subject and node id, fetching a
 * subject list by id, and three multipart submissions for detail, settings and cover. Every method
 * forwards to the SubjectRepository created in the constructor and returns its LiveData unchanged,
 * so each caller handles loading, success and error states itself.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;
import com.elnoren.mobile.resource.persistence.SubjectRepository;

import okhttp3.MultipartBody;

public class SubjectViewModel extends AndroidViewModel {

    public SubjectRepository repository;

    public SubjectViewModel(@NonNull Application application) {
        super(application);
        repository = new SubjectRepository();
    }

    public LiveData<Resource2<SubjectResponse>> loadSubjectNode(String sujectId, String nodeId) {
        return repository.fetchSubjectNode(sujectId, nodeId);
    }

    public LiveData<Resource2<SubjectList>> loadSubjectList(String id) {
        return repository.fetchSubject(id);
    }

    public LiveData<Resource2<SubjectResponse2>> loadSubjectDetail(MultipartBody body) {
        // The names here differ from the repository calls behind them: loadSubjectDetail uses
        // submitSubjectForm, and loadSubjectSettings uses fetchSubjectData.
        return repository.submitSubjectForm(body);
    }

    public LiveData<Resource2<SubjectResponse2>> loadSubjectSettings(MultipartBody body) {
        return repository.fetchSubjectData(body);
    }

    public LiveData<Resource2<String>> submitSubjectCover(MultipartBody body) {
        return repository.fetchSubjectString(body);
    }
}
