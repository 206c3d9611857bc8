/*
 * Delegates subject editing to a SubjectRepository it creates itself. loadSubject fetches a
 * subject list by id, and editSubject posts a multipart body through fetchSubjectList. Both return
 * the repository's LiveData as is, so loading, success and error states reach the caller
 * unfiltered.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.persistence.SubjectRepository;

import okhttp3.MultipartBody;

public class EditSubjectViewModel extends AndroidViewModel {

    public SubjectRepository repository;

    public EditSubjectViewModel(@NonNull Application application) {
        super(application);
        repository = new SubjectRepository();
    }

    public LiveData<Resource2<SubjectList>> loadSubject(String id) {
        return repository.fetchSubject(id);
    }

    public LiveData<Resource2<SubjectResponse>> editSubject(MultipartBody body) {
        return repository.fetchSubjectList(body);
    }
}
