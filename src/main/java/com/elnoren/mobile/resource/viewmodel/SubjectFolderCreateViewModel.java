/*
 * Creates a subject folder on the server, saves the returned resource through SubjectResourceDao,
 * and then publishes the response on a MediatorLiveData read through getResponseData.
 * createSubjectFolder attaches the request LiveData, waits past loading, detaches it, and hands
 * any payload to handleSubjectResponse. That method decides whether a local save is needed before
 * publishing. A null value on the LiveData means no payload arrived or the background job reported
 * an error.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import app.format.JsonUtil;
import app.resource.db.SubjectResourceDao;
import app.util4.CommonUtils2;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.persistence.SubjectRepository;
import com.elnoren.study.account.AccountManager;

import okhttp3.MultipartBody;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class SubjectFolderCreateViewModel extends AndroidViewModel {

    public SubjectRepository repository;

    public MediatorLiveData<SubjectResponse> subjectResponse;

    public SubjectFolderCreateViewModel(@NonNull Application application) {
        super(application);
        repository = new SubjectRepository();
        subjectResponse = new MediatorLiveData<>();
    }

    public void createSubjectFolder(final Context context, MultipartBody body) {
        final LiveData<Resource2<SubjectResponse>> source = repository.fetchSubjectRecord(body);
        subjectResponse.addSource(source, new Observer<Resource2<SubjectResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse> apiResponse) {
                // The first value that is not a loading state is treated as final. The source is
                // detached before any handling, so each call publishes at most one value, and a
                // state without data publishes null.
                if (apiResponse.isLoading()) {
                    return;
                }
                subjectResponse.removeSource(source);
                if (apiResponse.data != null) {
                    handleSubjectResponse(context, apiResponse.data);
                } else {
                    subjectResponse.setValue(null);
                }
            }
        });
    }

    public final void handleSubjectResponse(final Context context, final SubjectResponse response) {
        final String infor = response.getInfor();
        // A result code of 0 or a blank infor leaves nothing to store, so the response is
        // published straight away without touching the database.
        if (response.getResult() == 0 || CommonUtils2.isBlank(infor)) {
            subjectResponse.setValue(response);
            return;
        }
        // Store the returned resource locally before publishing the response
        JobFactory.createRetryJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                try {
                    // infor is parsed as a Resource JSON object and stamped with the current
                    // user's uid as owner.
                    Resource resource = JsonUtil.fromJson(infor, Resource.class);
                    resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                    final SubjectResourceDao resourceDao = SubjectResourceDao.getInstance(context);
                    // An existing row matched by owner uid, cataid and key keeps its order and is
                    // updated. A new row gets the order from getNextOrder and is inserted, so
                    // repeating a create for the same key updates the row instead of duplicating
                    // it.
                    final Resource search = resourceDao.findByKey(AccountManager.getInstance().getAccount().getUid(),
                            resource.getCataid(), resource.getKey());
                    if (search != null) {
                        resource.setOrder(search.getOrder());
                        resourceDao.updateResource(resource);
                    } else {
                        resource.setOrder(resourceDao.getNextOrder());
                        resourceDao.insertResource(resource);
                    }
                } catch (Exception e) {
                    // Parse and database exceptions are caught and printed here, so the work
                    // returns normally even when nothing was stored.
                    e.printStackTrace();
                }
                return null;
            }
        }).enqueue(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                subjectResponse.setValue(response);
            }

            @Override
            public void onError(Throwable throwable) {
                subjectResponse.setValue(null);
            }
        });
    }

    public MediatorLiveData<SubjectResponse> getResponseData() {
        return subjectResponse;
    }
}
