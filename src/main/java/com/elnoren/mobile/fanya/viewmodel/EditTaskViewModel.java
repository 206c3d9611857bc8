/*
 * Renames an item through CourseRenameRepository and reports the outcome on resultData. renameTask
 * attaches the repository's LiveData as a source, and handleRenameResult turns each finished
 * response into a value. On success that value is the server's response; on failure it is a
 * locally built response carrying an error message.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.persistence.CourseRenameRepository;

import app.net2.Resource2;

public class EditTaskViewModel extends AndroidViewModel {

    public CourseRenameRepository repository;
    public MediatorLiveData<CourseBaseResponse> resultData = new MediatorLiveData<>();

    public MediatorLiveData<CourseBaseResponse> getResultData() {
        return resultData;
    }

    public EditTaskViewModel(@NonNull Application application) {
        super(application);
        repository = new CourseRenameRepository();
    }

    public void renameTask(String aid, String newName) {
        // The source is removed once the rename finishes, so observers do not accumulate on
        // resultData.
        LiveData<Resource2<CourseBaseResponse>> source = repository.renameCourse(aid, newName);
        resultData.addSource(source, apiResponse -> {
            if (!apiResponse.isLoading()) {
                resultData.removeSource(source);
            }
            handleRenameResult(apiResponse);
        });
    }

    private void handleRenameResult(Resource2<CourseBaseResponse> apiResponse) {
        if (apiResponse.isLoading()) {
            return;
        }

        if (apiResponse.isSuccess()) {
            // A success without data posts nothing, so observers receive no value for it.
            if (apiResponse.data != null) {
                resultData.postValue(apiResponse.data);
            }
        } else if (apiResponse.isError()) {
            // Built here so that observers receive a CourseBaseResponse for failures too and can
            // tell failures apart by the error message set on it.
            CourseBaseResponse baseResponse = new CourseBaseResponse();
            baseResponse.setErrorMsg("重命名失败");
            resultData.postValue(baseResponse);
        }
    }
}
